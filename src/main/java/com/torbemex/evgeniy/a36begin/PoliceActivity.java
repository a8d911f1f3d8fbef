/*
 * Full-screen police light: five buttons whose background colors come from local broadcasts with
 * the action "Police", one extra per button from color1 to color5. The window has no title, stays
 * on and uses full brightness. Leaving by Back or by the close handler stops LightService before
 * the activity goes away. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.torbemex.evgeniy.a36begin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class PoliceActivity extends AppCompatActivity {

    Button button1,button2,button3,button4,button5;
    private static final String LOG_TAG = "FlashLight";

    /**
     * A missing extra gives -1, which as an ARGB int is 0xFFFFFFFF, opaque white, so that button
     * turns white.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            int color1 = intent.getIntExtra("color1",-1);
            button1.setBackgroundColor(color1);

            int color2 = intent.getIntExtra("color2",-1);
            button2.setBackgroundColor(color2);

            int color3 = intent.getIntExtra("color3",-1);
            button3.setBackgroundColor(color3);

            int color4 = intent.getIntExtra("color4",-1);
            button4.setBackgroundColor(color4);

            int color5 = intent.getIntExtra("color5",-1);
            button5.setBackgroundColor(color5);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Registered before the buttons are looked up; local broadcasts are delivered on the main
        // thread, so onReceive cannot run in the middle of onCreate.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("Police"));

        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_police);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // 1F is full brightness and applies only to this window.
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);

        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        button4 = (Button) findViewById(R.id.button4);
        button5 = (Button) findViewById(R.id.button5);

        Log.e(LOG_TAG, "Завершена загрузка PoliceActivity");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the destroyed activity no longer receives
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LightService.class);
        stopService(intent);
        super.onBackPressed();
    }

    /**
     * Click handler that stops the light service before closing, as Back does.
     */
    public void onClosePoliceScreen(View view) {
        Intent intent = new Intent(this, LightService.class);
        stopService(intent);
        finish();
    }
}
