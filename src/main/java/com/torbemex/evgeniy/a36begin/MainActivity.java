/*
 * Main screen of a flashlight that restores the saved mode, light source, sound and strobe
 * intervals from MySharedPref, and saves them again whenever the user changes a toggle or seek
 * bar. Turning ON starts LightService through StartLightService, whose Intent carries StroboOn,
 * StroboOff, Mode and Source. With the screen as source it first opens PoliceActivity,
 * ColorActivity or ScreenActivity. While ON is checked, any mode or interval change calls
 * StartLightService again so the running service gets the new values. ChangeMode keeps the mode
 * toggles exclusive, and the SoundPool click plays only while the Sound toggle is checked.
 */
package com.torbemex.evgeniy.a36begin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class MainActivity extends AppCompatActivity {

    /**
     * toggleButtonSource unchecked stands for the saved Source "Back" (flash) and checked for
     * "Front" (screen); Sos, Strobo, Light, Police and Color are the mode toggles that ChangeMode
     * keeps exclusive.
     */
    ToggleButton toggleButtonSource, toggleButtonSound, toggleButtonON,
            toggleButtonSos,toggleButtonStrobo,toggleButtonLight,toggleButtonPolice,toggleButtonColor;
    SeekBar seekBarStroboON;
    SeekBar seekBarStroboOFF;
    TextView textViewStroboON;
    TextView textViewStroboOFF;
    /**
     * Holds the strobe interval seek bars and labels; ChangeMode shows it only in ModeStrobo.
     */
    LinearLayout PanelStrobo;
    /**
     * Created in onCreate and released in onDestroy; soundId1 is the sample ID returned by load
     * and played by PlaySound.
     */
    SoundPool sp;
    int soundId1;
    int streamID1;

    private static final String LOG_TAG = "FlashLight";
    /**
     * Passed to SoundPool as the largest number of streams it plays at once.
     */
    final int MAX_STREAMS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toggleButtonSource = (ToggleButton) findViewById(R.id.toggleButtonSource);
        toggleButtonSound = (ToggleButton) findViewById(R.id.toggleButtonSound);
        toggleButtonON = (ToggleButton) findViewById(R.id.toggleButtonON);
        PanelStrobo = (LinearLayout) findViewById(R.id.PanelStrobo);
        toggleButtonSos = (ToggleButton) findViewById(R.id.toggleButton4);
        toggleButtonStrobo = (ToggleButton) findViewById(R.id.toggleButton5);
        toggleButtonLight = (ToggleButton) findViewById(R.id.toggleButton6);
        toggleButtonPolice = (ToggleButton) findViewById(R.id.toggleButton8);
        toggleButtonColor = (ToggleButton) findViewById(R.id.toggleButton);
        seekBarStroboON = (SeekBar)findViewById(R.id.seekBarStroboON);
        seekBarStroboOFF = (SeekBar)findViewById(R.id.seekBarStroboOFF);
        textViewStroboON = (TextView) findViewById(R.id.textViewStroboON);
        textViewStroboOFF = (TextView) findViewById(R.id.textViewStroboOFF);

        // With nothing saved the app starts in ModeLight; ChangeMode sets the mode toggles and
        // saves the mode back.
        String mode = MySharedPref.getProperty(this, "Mode", "ModeLight");
        ChangeMode(mode);

        // Camera is a runtime permission only from API 23; on older versions the manifest grant
        // applies and no dialog is shown.
        if(Build.VERSION.SDK_INT >= 23) {
            int permissionCamera = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {   // проверка на разрешение
                Log.d(LOG_TAG, "Нет разрешений для камеры");
                ActivityCompat.requestPermissions(this,               // запрос прав на вызов диалога
                        new String[]{Manifest.permission.CAMERA},
                        42);                                       // код запроса
            }else Log.d(LOG_TAG, "Есть разрешения для камеры"); // проверка на разрешение пройдена
        }

        // Проверка начального состояния тумблера Источник
        if("Back".equals(MySharedPref.getProperty(this, "Source", "Back"))) {
            // Source defaults to "Back". Police and Color modes are offered only for the screen
            // source, so they are hidden for the flash; INVISIBLE keeps their layout space.
            toggleButtonSource.setChecked(false);
            toggleButtonPolice.setVisibility(View.INVISIBLE);
            toggleButtonColor.setVisibility(View.INVISIBLE);
        }
        else {
            toggleButtonSource.setChecked(true);
            toggleButtonPolice.setVisibility(View.VISIBLE);
            toggleButtonColor.setVisibility(View.VISIBLE);
        }

        // Проверка начального состояния тумблера Звук
        if("ON".equals(MySharedPref.getProperty(this, "Sound", "ON")))
            toggleButtonSound.setChecked(true);
        else toggleButtonSound.setChecked(false);

        // Sound click: up to MAX_STREAMS streams on the music stream, with source quality 0.
        sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

        // Loading is asynchronous and the listener only logs it, so a click requested before
        // loading finishes may be silent.
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.d(LOG_TAG, "onLoadComplete, sampleId = " + sampleId + ", status = "
                        + status);
            }
        });
        // загружаем звук
        soundId1 = sp.load(this, R.raw.m1424, 1);
        Log.d(LOG_TAG,"soundIdShot = " + soundId1 );



        // интервалв включено
        seekBarStroboON.setProgress(Integer.valueOf(MySharedPref.getProperty(this,"StroboOn","1")));
        // Intervals are stored as strings and parsed back, default "1"; the label is the string
        // resource followed by the number, e.g. the "on" text plus "1".
        textViewStroboON.setText(getString(R.string.strobeontxt)+seekBarStroboON.getProgress());


        // интервалв выключено
        seekBarStroboOFF.setProgress(Integer.valueOf(MySharedPref.getProperty(this,"StroboOff","1")));
        textViewStroboOFF.setText(getString(R.string.strobeofftxt)+seekBarStroboOFF.getProgress());

        // The listener is attached after the setProgress calls above, so restoring the saved
        // values neither saves them again nor restarts the service. Each change saves the value,
        // updates the label and, if ON is checked, restarts the service with the new interval.
        seekBarStroboON.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MySharedPref.addProperty(getApplication(),"StroboOn", Integer.toString(seekBarStroboON.getProgress()));
                textViewStroboON.setText(getString(R.string.strobeontxt)+seekBarStroboON.getProgress());
                if(toggleButtonON.isChecked()) StartLightService();
            }
        });

        // Same behavior as the ON seek bar, for the StroboOff value.
        seekBarStroboOFF.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MySharedPref.addProperty(getApplication(),"StroboOff", Integer.toString(seekBarStroboOFF.getProgress()));
                textViewStroboOFF.setText(getString(R.string.strobeofftxt)+seekBarStroboOFF.getProgress());
                if(toggleButtonON.isChecked()) StartLightService();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Frees the pool's loaded sounds; sp must not be played after this.
        sp.release();
        super.onDestroy();
    }

    /**
     * Plays the loaded sample once at full left and right volume, priority 0, no loop, normal
     * rate.
     */
    private void PlaySound() {
        if (toggleButtonSound.isChecked()) {
            sp.play(soundId1, 1, 1, 0, 0, 1);
        }
    }

    //Функция вкл или выкл
    public void onToggleON(View view) {
        // isChecked already holds the state after the click.
        boolean on = ((ToggleButton) view).isChecked();
        PlaySound();
        if (on) {
            Log.e(LOG_TAG, "Состояние: Включен");
            // For the screen source the ON toggle is unchecked at once while a full-screen
            // activity takes over; Police wins over Color, and with neither checked the plain
            // ScreenActivity opens. Those activities receive their colors by local broadcast and
            // stop LightService when closed.
            if (toggleButtonSource.isChecked()){
                Log.e(LOG_TAG, "Включение экрана");
                //Если включен экран
                toggleButtonON.setChecked(Boolean.FALSE); //Переключаем на выкл
                //Если включен полицейский
                if(toggleButtonPolice.isChecked()){
                    Intent intent = new Intent(this, PoliceActivity.class);
                    startActivity(intent);
                }else
                    //Проверяем, цветной
                    if(toggleButtonColor.isChecked()){
                        Intent intent = new Intent(this, ColorActivity.class);
                        startActivity(intent);
                    }else {
                        //Иначе запускаем окно Экран
                        Intent intent = new Intent(this, ScreenActivity.class);
                        startActivity(intent);
                    }
            }else Log.e(LOG_TAG, "Включение вспышки");
            // Runs for both sources and sends the current seek bar values and the saved Mode and
            // Source.
            StartLightService();
        }
        else {
            Log.e(LOG_TAG, "Состояние: Выключен");

            // stopService matches by component, so an Intent naming LightService is enough, with
            // no extras.
            Intent intent = new Intent(this, LightService.class);
            stopService(intent);

        }

    }

    //Зажатие тумблера Источник
    public void onToggleSource(View view) {
        // Checked means the screen is the light source, which makes Police and Color selectable.
        if (toggleButtonSource.isChecked()){
            Log.e(LOG_TAG, "Источник света - экран");
            toggleButtonPolice.setVisibility(View.VISIBLE);
            toggleButtonColor.setVisibility(View.VISIBLE);
            MySharedPref.addProperty(this,"Source", "Front");
        }
        else {
            // Going to the flash while Police or Color is selected drops back to ModeLight.
            // ChangeMode unchecks both, so at most one of the two ifs runs, e.g. Police checked:
            // the first if switches to ModeLight and the second finds Color unchecked.
            Log.e(LOG_TAG, "Источник света - вспышка");
            //Если включен тумблер Полицейский
            if(toggleButtonPolice.isChecked()) {
                //тогда переходим в режим Недельный
                ChangeMode("ModeLight");
            }
            toggleButtonPolice.setVisibility(View.INVISIBLE);
            //Если включен тумблер Сигнал
            if(toggleButtonColor.isChecked()) {
                //тогда переходим в режим Недельный
                ChangeMode("ModeLight");
            }
            toggleButtonColor.setVisibility(View.INVISIBLE);
            MySharedPref.addProperty(this,"Source", "Back");
        }
        PlaySound();

    }

    //Зажатие тумблера Звук
    public void onToggleSound(View view) {
        // The preference is saved before PlaySound, so turning sound on plays the click and
        // turning it off is silent.
        if (toggleButtonSound.isChecked()){
            Log.e(LOG_TAG, "Звук включен");
            MySharedPref.addProperty(this,"Sound","ON");
        }
        else {
            Log.e(LOG_TAG, "Звук выключен");
            MySharedPref.addProperty(this,"Sound","OFF");
        }
        PlaySound();
    }

    //Переключаем режим Недельный
    public void onModeLight(View view) {
        ChangeMode("ModeLight");
    }

    //Переключаем режим Стробослкоп
    public void onModeStrobo(View view) {
        ChangeMode("ModeStrobo");
    }

    //Переключаем режим SOS
    public void onModeSos(View view) {
        ChangeMode("ModeSos");
    }

    //Переключаем режим Полицейский
    public void onModePolice(View view){
        ChangeMode("ModePolice");
    }

    //Переключаем режим Сигнал
    public void onModeColor(View view){
        ChangeMode("ModeColor");
    }

    /**
     * Intervals come from the seek bars, Mode and Source from the saved preferences with the same
     * defaults as onCreate. Calling startService on a running service hands this Intent to that
     * instance, which is how settings changes reach it.
     */
    private void StartLightService(){
        Intent intent = new Intent(this, LightService.class);
        intent.putExtra("StroboOn",seekBarStroboON.getProgress());
        intent.putExtra("StroboOff",seekBarStroboOFF.getProgress());
        intent.putExtra("Mode",MySharedPref.getProperty(this, "Mode", "ModeLight"));
        intent.putExtra("Source",MySharedPref.getProperty(this, "Source", "Back"));
        startService(intent);
    }

    //Функция переключения режимов
    private void ChangeMode(String mode){
        // The mode is saved first so that StartLightService at the end sends it. An unknown mode is still
        // saved but leaves the toggles as they are.
        MySharedPref.addProperty(this,"Mode", mode);

        // Exactly one mode toggle ends checked. The strobe panel shows only in Strobo.
        switch (mode) {
            case "ModeLight": {
                toggleButtonSos.setChecked(Boolean.FALSE);
                toggleButtonStrobo.setChecked(Boolean.FALSE);
                toggleButtonLight.setChecked(Boolean.TRUE);
                toggleButtonPolice.setChecked(Boolean.FALSE);
                toggleButtonColor.setChecked(Boolean.FALSE);
                PanelStrobo.setVisibility(View.INVISIBLE);
                break;
            }
            case "ModeStrobo": {
                toggleButtonSos.setChecked(Boolean.FALSE);
                toggleButtonStrobo.setChecked(Boolean.TRUE);
                toggleButtonLight.setChecked(Boolean.FALSE);
                toggleButtonPolice.setChecked(Boolean.FALSE);
                toggleButtonColor.setChecked(Boolean.FALSE);
                PanelStrobo.setVisibility(View.VISIBLE);
                break;
            }
            case "ModeSos": {
                toggleButtonSos.setChecked(Boolean.TRUE);
                toggleButtonStrobo.setChecked(Boolean.FALSE);
                toggleButtonLight.setChecked(Boolean.FALSE);
                toggleButtonPolice.setChecked(Boolean.FALSE);
                toggleButtonColor.setChecked(Boolean.FALSE);
                PanelStrobo.setVisibility(View.INVISIBLE);
                break;
            }
            case "ModePolice": {
                toggleButtonSos.setChecked(Boolean.FALSE);
                toggleButtonStrobo.setChecked(Boolean.FALSE);
                toggleButtonLight.setChecked(Boolean.FALSE);
                toggleButtonPolice.setChecked(Boolean.TRUE);
                toggleButtonColor.setChecked(Boolean.FALSE);
                PanelStrobo.setVisibility(View.INVISIBLE);
                break;
            }
            case "ModeColor": {
                toggleButtonSos.setChecked(Boolean.FALSE);
                toggleButtonStrobo.setChecked(Boolean.FALSE);
                toggleButtonLight.setChecked(Boolean.FALSE);
                toggleButtonPolice.setChecked(Boolean.FALSE);
                toggleButtonColor.setChecked(Boolean.TRUE);
                PanelStrobo.setVisibility(View.INVISIBLE);
                break;
            }
        }
        // The service restarts only while ON is checked, e.g. choosing Strobo while on saves
        // "ModeStrobo" and StartLightService sends Mode "ModeStrobo".
        PlaySound();
        if(toggleButtonON.isChecked()) StartLightService();
    }

}
