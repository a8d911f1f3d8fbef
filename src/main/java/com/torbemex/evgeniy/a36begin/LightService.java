/*
 * Runs a light pattern (steady torch, strobe, SOS, police or random colour) on a background worker
 * thread for as long as the service stays started. onStart stops any earlier worker, prepares a
 * SoundPool of two samples if the "Sound" preference is "ON", reads Mode, Source, StroboOn and
 * StroboOff from the intent, and then starts a new NewThreadStrobo and raises FlagRun. The worker
 * repeats one cycle of the mode, switching the light through ONLight and OFFLight, which go to the
 * camera torch for Source "Back" or to a local screen-colour broadcast for "Front". The volatile
 * flags FlagRun and NewThreadStroboIsStarted are the only handshake between the service thread and
 * the worker. onDestroy clears FlagRun, and the worker turns the light off as it exits.
 */
package com.torbemex.evgeniy.a36begin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Random;

public class LightService extends Service {
    /**
     * Opened by turnOnFlashLight and released and set to null by turnOffFlashLight, so it holds
     * the camera only while the torch is lit.
     */
    Camera mCamera;


    /**
     * Created in onStart only when sound is enabled; released at the next onStart and in
     * onDestroy.
     */
    SoundPool LightServiceSoundPool;
    private static final String LOG_TAG = "FlashLight";

    /**
     * Written by the service thread and read by the worker's loop and after each step; volatile so
     * the worker sees the change without locking.
     */
    volatile Boolean FlagRun = false;

    /**
     * The service itself, handed to each new NewThreadStrobo.
     */
    Context cont = this;
    // Служебный флаг, активен ли сейчас наш второй поток
    volatile Boolean NewThreadStroboIsStarted = false;
    /**
     * Replaced on every onStart; its thread field lets the next onStart interrupt it.
     */
    NewThreadStrobo worker; // текущий второй поток
    String Mode; //ModeLight - просто фонарик, ModeStrobo - стробоскоп, ModeSos - СОС, ModePolice - Полицейский
    String Source; //Определяет, откуда идёт запрос в сервис: Back -запрос на управление фонариком

    /**
     * True only when onStart has just built a SoundPool, so ModeSos plays sounds only against a
     * pool that exists.
     */
    Boolean FlagSound = false; // Включён ли звук

    /**
     * Passed to the SoundPool constructor as the number of streams that may play at once.
     */
    final int MAX_STREAMS = 5;// максимальное количество каналов
    int sound_tochka; // id звука точки
    int sound_tire; // id звука тире

    /**
     * Durations in seconds, multiplied by 1000 in ModeStrobo; both default to 1 when the intent
     * has no such extra. With StroboOn 2 and StroboOff 1 the light is on for 2 s and off for 1 s,
     * a 3 s cycle.
     */
    int StroboOn = 1;
    int StroboOff = 1;
    int streamID1, streamID2; // переменные для id потоков

    /**
     * Set by ONLight and cleared by OFFLight; ModeLight reads it so the torch is switched on once,
     * not on every loop pass.
     */
    Boolean FlagLight = false;

    Random random = new Random(); // цвета для режима ModeColor

    /**
     * Binding is not supported and a client that binds gets this exception; the widget drives the
     * service through startService and stopService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Sends the action "speedExceeded" with an int extra "color" through LocalBroadcastManager, so
     * only receivers in this process get it; ONLight and OFFLight use it to paint the screen white
     * or black.
     */
    private void sendScreenBroadcast(Integer message) {
        Intent intent = new Intent("speedExceeded");
        intent.putExtra("color", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Sends the action "Police" with five colour extras, color1 to color5, one per slot of the
     * police display.
     */
    private void sendPoliceBroadcast(Integer message1,Integer message2,Integer message3,Integer message4,Integer message5) {
        Intent intent = new Intent("Police");
        intent.putExtra("color1", message1);
        intent.putExtra("color2", message2);
        intent.putExtra("color3", message3);
        intent.putExtra("color4", message4);
        intent.putExtra("color5", message5);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Sends the action "Color" with a single colour in the extra color1.
     */
    private void sendColorBroadcast(Integer message1) {
        Intent intent = new Intent("Color");
        intent.putExtra("color1", message1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Each start command restarts the worker with the new settings, in a fixed order: stop the old
     * worker, reset sound, read the extras, start the new worker, and only then raise FlagRun.
     */
    public void onStart(Intent intent, int startid) {
        // A sticky restart after the process was killed brings no intent, so there is no mode to run.
        if (intent == null) return;

        // Делаем так чтобы всё остановилось
        // The interrupt wakes a worker sleeping inside a step, so the wait below stays short.
        if (worker != null) worker.thread.interrupt();
        // Spins until the old worker's run clears NewThreadStroboIsStarted on its way out; keeping
        // FlagRun false here makes the old loop end even if it was not sleeping when interrupted.
        // With no earlier worker the flag is false and the loop is skipped.
        while (NewThreadStroboIsStarted){
            FlagRun = false;
        }
        // Cleared so that when sound is now off the new worker never plays on the pool just
        // released.
        FlagSound=false;
        // The old worker has ended, so its pool is played no more.
        if (LightServiceSoundPool != null) LightServiceSoundPool.release();


        // The default "ON" means sound is on unless the preference was saved with another value.
        if ("ON".equals(MySharedPref.getProperty(this,"Sound","ON"))) {
            FlagSound=true;
            LightServiceSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

            // Loading is asynchronous; the listener only logs the status, and nothing waits for
            // it.
            LightServiceSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    Log.d(LOG_TAG, "onLoadComplete, sampleId = " + sampleId
                            + ", status = " + status);
                }
            });
            // The sample IDs come back at once; sound_tochka goes with the 1 s flashes of ModeSos
            // and sound_tire with the 3 s ones.
            sound_tochka = LightServiceSoundPool.load(this, R.raw.char_e, 1);
            sound_tire = LightServiceSoundPool.load(this, R.raw.char_t, 1);
        }

        // Read only after the old worker has stopped, so that worker never sees the new mode
        // partway through a cycle.
        Mode = intent.getStringExtra("Mode");
        Source = intent.getStringExtra("Source");
        StroboOn = intent.getIntExtra("StroboOn", 1);
        StroboOff = intent.getIntExtra("StroboOff", 1);


        Log.d(LOG_TAG, "LightService start Mode " + Mode);
        Log.d(LOG_TAG, "LightService start StroboOn " + StroboOn);
        Log.d(LOG_TAG, "LightService start StroboOff " + StroboOff);
        // Создаём новый поток, объект которого будет управлять выслыками
        worker = new NewThreadStrobo(cont);
            // FlagRun is raised only after the thread exists; the worker's first 250 ms sleep gives
            // this line time to run before the loop tests FlagRun.
            FlagRun=true;
    }


    /**
     * Clears FlagRun but does not interrupt the worker, so it finishes its current sleep (up to
     * the StroboOn or StroboOff seconds, or 3 s in ModeSos) before it leaves its loop and turns
     * the light off.
     */
    public void onDestroy() {
        FlagRun=false;
        if (LightServiceSoundPool != null) LightServiceSoundPool.release();
        Log.d(LOG_TAG, "onDestroy LightService");
    }

    /**
     * Worker that repeats one cycle of the selected mode until FlagRun becomes false.
     */
    class NewThreadStrobo implements Runnable {
        /**
         * Kept so that onStart can interrupt this worker.
         */
        Thread thread;

        /**
         * Starts the thread right away and then marks a worker as alive, so that the next
         * onStart's wait loop waits for it.
         */
        NewThreadStrobo(Context context) {
            // Создаем новый второй поток
            thread = new Thread(this, "Поток для управления вспышкой");
            Log.e(LOG_TAG, "Создан второй поток "+thread);
            Log.e(LOG_TAG, "Создан второй поток. Source = "+Source);

            thread.start(); // Запускаем поток

            NewThreadStroboIsStarted = true;
        }


        /**
         * After each change of light or colour the step checks FlagRun and breaks out of the
         * switch, so a stop takes effect within one step; an interrupt from any sleep ends the
         * loop through the catch. Both ways reach the exit code at the end.
         */
        public void run() {
            // Дальше всё зависит от выбранного режима нашей вспышки
            try {
                // Without this delay the loop could read FlagRun before onStart sets it to true and end
                // at once.
                Thread.sleep(250);
                // Each pass of the loop runs one full cycle of the current mode.
                while (FlagRun == true) {
                    // The String switch compares by equals; a mode matching no case falls to
                    // default and the loop passes do nothing until FlagRun is cleared.
                    switch (Mode) {
                        //ModeLight
                        case "ModeLight":
                            // The first pass lights the torch; later passes see FlagLight true and
                            // leave it on until the worker stops.
                            if(FlagLight==false) ONLight();
                            break;
                        //ModeStrobo
                        case "ModeStrobo":
                            ONLight();
                            // This break leaves only the switch; the while condition then sees FlagRun
                            // false and ends the loop.
                            if(FlagRun==false) break;
                            // With StroboOn 2 this sleeps 2000 ms.
                            Thread.sleep(StroboOn*1000);
                            OFFLight();
                            if(FlagRun==false) break;
                            Thread.sleep(StroboOff*1000);
                            break;
                        //ModeSos
                        case "ModeSos":
                            //Точка
                            ONLight();
                            // ModeSos flashes S-O-S: three 1 s dots, three 3 s dashes and three 1
                            // s dots, each followed by a 1 s gap except the last, which is
                            // followed by the 3 s pause. One cycle is 6 + 12 + 8 = 26 s.
                            if(FlagRun==false) break;
                            // The dot sound starts together with each flash, and only when sound
                            // was enabled at start.
                            if(FlagSound==true) LightServiceSoundPool.play(sound_tochka, 1, 1, 0, 0, 1);
                            Thread.sleep(1* 1000);
                            OFFLight();
                            if(FlagRun==false) break;
                            Thread.sleep(1* 1000);
                            ONLight();
                            if(FlagRun==false) break;
                            if(FlagSound==true) LightServiceSoundPool.play(sound_tochka, 1, 1, 0, 0, 1);
                            Thread.sleep(1* 1000);
                            OFFLight();
                            if(FlagRun==false) break;
                            Thread.sleep(1* 1000);
                            ONLight();
                            if(FlagRun==false) break;
                            if(FlagSound==true) LightServiceSoundPool.play(sound_tochka, 1, 1, 0, 0, 1);
                            Thread.sleep(1* 1000);
                            OFFLight();
                            if(FlagRun==false) break;
                            Thread.sleep(1* 1000);
                            //Тире
                            ONLight();
                            if(FlagRun==false) break;
                            if(FlagSound==true) LightServiceSoundPool.play(sound_tire, 1, 1, 0, 0, 1);
                            // A dash is three times as long as a dot.
                            Thread.sleep(3* 1000);
                            OFFLight();
                            if(FlagRun==false) break;
                            Thread.sleep(1* 1000);
                            ONLight();
                            if(FlagRun==false) break;
                            if(FlagSound==true) LightServiceSoundPool.play(sound_tire, 1, 1, 0, 0, 1);
                            Thread.sleep(3*1000);
                            OFFLight();
                            if(FlagRun==false) break;
                            Thread.sleep(1*1000);
                            ONLight();
                            if(FlagRun==false) break;
                            if(FlagSound==true) LightServiceSoundPool.play(sound_tire, 1, 1, 0, 0, 1);
                            Thread.sleep(3* 1000);
                            OFFLight();
                            if(FlagRun==false) break;
                            Thread.sleep(1* 1000);
                            //Точка
                            ONLight();
                            if(FlagRun==false) break;
                            if(FlagSound==true) LightServiceSoundPool.play(sound_tochka, 1, 1, 0, 0, 1);
                            Thread.sleep(1*1000);
                            OFFLight();
                            if(FlagRun==false) break;
                            Thread.sleep(1*1000);
                            ONLight();
                            if(FlagRun==false) break;
                            if(FlagSound==true) LightServiceSoundPool.play(sound_tochka, 1, 1, 0, 0, 1);
                            Thread.sleep(1*1000);
                            OFFLight();
                            if(FlagRun==false) break;
                            Thread.sleep(1*1000);
                            ONLight();
                            if(FlagRun==false) break;
                            if(FlagSound==true) LightServiceSoundPool.play(sound_tochka, 1, 1, 0, 0, 1);
                            Thread.sleep(1*1000);
                            OFFLight();
                            if(FlagRun==false) break;
                            //Пауза между посылками
                            Thread.sleep(3*1000);
                            break;
                        //ModePolice
                        case "ModePolice":
                            // One cycle shows ten coloured frames of 90 ms, each followed by 20 ms
                            // of black, or 1100 ms in all. Blue fills the five slots from the left
                            // one at a time and then withdraws, and the next cycle starts again
                            // from all red.
                            Log.e(LOG_TAG, " Start ModePolice");
                            sendPoliceBroadcast(Color.RED,Color.RED,Color.RED,Color.RED, Color.RED);
                            if(FlagRun==false) break;
                            Thread.sleep(90);
                            sendPoliceBroadcast(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK, Color.BLACK);
                            if(FlagRun==false) break;
                            Thread.sleep(20);
                            sendPoliceBroadcast(Color.BLUE,Color.RED,Color.RED,Color.RED, Color.RED);
                            if(FlagRun==false) break;
                            Thread.sleep(90);
                            sendPoliceBroadcast(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK, Color.BLACK);
                            if(FlagRun==false) break;
                            Thread.sleep(20);
                            sendPoliceBroadcast(Color.BLUE,Color.BLUE,Color.RED,Color.RED, Color.RED);
                            if(FlagRun==false) break;
                            Thread.sleep(90);
                            sendPoliceBroadcast(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK, Color.BLACK);
                            if(FlagRun==false) break;
                            Thread.sleep(20);
                            sendPoliceBroadcast(Color.BLUE,Color.BLUE,Color.BLUE,Color.RED, Color.RED);
                            if(FlagRun==false) break;
                            Thread.sleep(90);
                            sendPoliceBroadcast(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK, Color.BLACK);
                            if(FlagRun==false) break;
                            Thread.sleep(20);
                            sendPoliceBroadcast(Color.BLUE,Color.BLUE,Color.BLUE,Color.BLUE, Color.RED);
                            if(FlagRun==false) break;
                            Thread.sleep(90);
                            sendPoliceBroadcast(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK, Color.BLACK);
                            if(FlagRun==false) break;
                            Thread.sleep(20);
                            sendPoliceBroadcast(Color.BLUE,Color.BLUE,Color.BLUE,Color.BLUE, Color.BLUE);
                            if(FlagRun==false) break;
                            Thread.sleep(90);
                            sendPoliceBroadcast(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK, Color.BLACK);
                            if(FlagRun==false) break;
                            Thread.sleep(20);
                            sendPoliceBroadcast(Color.BLUE,Color.BLUE,Color.BLUE,Color.BLUE, Color.RED);
                            if(FlagRun==false) break;
                            Thread.sleep(90);
                            sendPoliceBroadcast(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK, Color.BLACK);
                            if(FlagRun==false) break;
                            Thread.sleep(20);
                            sendPoliceBroadcast(Color.BLUE,Color.BLUE,Color.BLUE,Color.RED, Color.RED);
                            if(FlagRun==false) break;
                            Thread.sleep(90);
                            sendPoliceBroadcast(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK, Color.BLACK);
                            if(FlagRun==false) break;
                            Thread.sleep(20);
                            sendPoliceBroadcast(Color.BLUE,Color.BLUE,Color.RED,Color.RED, Color.RED);
                            if(FlagRun==false) break;
                            Thread.sleep(90);
                            sendPoliceBroadcast(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK, Color.BLACK);
                            if(FlagRun==false) break;
                            Thread.sleep(20);
                            sendPoliceBroadcast(Color.BLUE,Color.RED,Color.RED,Color.RED, Color.RED);
                            if(FlagRun==false) break;
                            Thread.sleep(90);
                            sendPoliceBroadcast(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK, Color.BLACK);
                            if(FlagRun==false) break;
                            Thread.sleep(20);
                            Log.e(LOG_TAG, " End ModePolice");
                            break;
                        //ModeColor
                        case "ModeColor":
                            // Sends ColorActivity a new random opaque colour every 500 ms.
                            Log.e(LOG_TAG, " Start ModeColor");
                            // nextInt(256) gives 0 to 255 for each channel, and Color.rgb sets
                            // full alpha.
                            sendColorBroadcast(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
                            if(FlagRun==false) break;
                            Thread.sleep(500);
                            Log.e(LOG_TAG, " End ModeColor");
                            break;
                        default:
                            break;
                    }

                }
            } catch (InterruptedException e) {
                // Reached when onStart interrupts a sleeping worker; execution then goes on to the
                // same exit code as a normal end.
                Log.e(LOG_TAG, "Второй поток прерван");
                NewThreadStroboIsStarted = false;

            }
            // Это также может вызываться при прерывании потока
            Log.e(LOG_TAG, "Второй поток завершён");
            // Each way out of run ends here, so the light is switched off once the worker stops;
            // clearing the flag also releases onStart's wait loop.
            NewThreadStroboIsStarted = false;
            OFFLight();

        }

    }

    /**
     * For a Source other than "Back" or "Front" nothing is lit, but FlagLight is still set, so
     * ModeLight does not retry.
     */
    private void ONLight() {
        // Общий метод включения фонарика/вспышки
        switch (Source){
            case "Back":
                Log.e(LOG_TAG, "Start void ONLight");
                turnOnFlashLight();
                break;

            case "Front":
                sendScreenBroadcast(Color.WHITE);
                Log.e(LOG_TAG, "Start Front ONLight");
                break;
        }
        FlagLight=true;
    }

    /**
     * Mirrors ONLight: "Back" releases the torch, "Front" paints the screen black, and FlagLight
     * is cleared in every case.
     */
    private void OFFLight() {
        // Общий метод выключения фонарика/вспышки
        switch (Source){
            case "Back":
                Log.e(LOG_TAG, "Start void OFFLight");
                turnOffFlashLight();
                break;

            case "Front":
                sendScreenBroadcast(Color.BLACK);
                Log.e(LOG_TAG, "Start Front OFFLight");
                break;
        }
        FlagLight=false;
    }


    /**
     * Opens the camera on every call and sets torch mode; on a device without a flash it does
     * nothing. Any exception is printed and swallowed, so the worker goes on with the light unlit.
     */
    public void turnOnFlashLight() {

        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                mCamera = Camera.open();
                Camera.Parameters p = mCamera.getParameters();

                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(p);
                mCamera.startPreview();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Releasing the camera and setting mCamera to null lets the next ONLight open it afresh, which
     * happens on every ModeStrobo and ModeSos cycle; exceptions are printed and swallowed here as
     * well.
     */
    public void turnOffFlashLight() {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
