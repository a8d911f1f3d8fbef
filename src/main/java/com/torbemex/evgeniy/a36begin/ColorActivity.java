/*
 * Shows a full-screen, title-less window at full brightness that keeps the display awake, with one
 * button whose background takes each colour sent as a local broadcast with action "Color" and int
 * extra "color1". The receiver is registered in onCreate and unregistered in onDestroy, so colours
 * reach the button only while the activity exists. Both ways out, Back and the button's click
 * handler, stop LightService before the screen closes.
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

/**
 * Full-screen colour light. Its button is recoloured by local "Color" broadcasts from LightService.
 */
public class ColorActivity extends AppCompatActivity {

    Button button1;
    private static final String LOG_TAG = "FlashLight";

    /**
     * Runs on the main thread, because LocalBroadcastManager delivers there, so it can touch the
     * button directly.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which as an ARGB int is 0xFFFFFFFF, opaque white.
            int color1 = intent.getIntExtra("color1",-1);
            button1.setBackgroundColor(color1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("Color"));

        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, so this line has
        // to stay ahead of it.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing FLAG_FULLSCREEN as both value and mask sets that one bit and leaves the other
        // window flags alone.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_color);

        // screenBrightness runs from 0 to 1, so 1F is the top of the range; it applies to this
        // window only, not to the system setting.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);

        button1 = (Button) findViewById(R.id.button1);

        Log.e(LOG_TAG, "Завершена загрузка ColorActivity");
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The service is stopped first, because super.onBackPressed finishes the activity.
        Intent intent = new Intent(this, LightService.class);
        stopService(intent);
        super.onBackPressed();
    }

    /**
     * The View parameter lets the layout bind this as a click handler; a click on button1 ends up
     * here.
     */
    public void onCloseColorScreen(View view) {
        Intent intent = new Intent(this, LightService.class);
        stopService(intent);
        finish();
    }
}
