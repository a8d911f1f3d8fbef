/*
 * Full-screen single-color light: one button whose background color comes from local broadcasts
 * with the action "speedExceeded" and the extra "color". The window has no title, stays on and is
 * set to full brightness. Back or the close handler stops LightService. The receiver lives from
 * onCreate to onDestroy.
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

public class ScreenActivity extends AppCompatActivity {
    Button button;
    private static final String LOG_TAG = "FlashLight";

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // With no "color" extra the default -1 is 0xFFFFFFFF, so the button turns opaque
            // white.
            int color = intent.getIntExtra("color",-1);
            button.setBackgroundColor(color);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Delivery runs on the main thread, so button is assigned before any onReceive call.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("speedExceeded"));

        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_screen);
        button = (Button) findViewById(R.id.button);
        Log.e(LOG_TAG, "Завершена инициализация переменных");

        // Задаем яркость экрана 100%
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // 1F sets this window to full brightness without changing the system setting.
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);
    }

    @Override
    protected void onDestroy() {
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
     * Click handler that stops the light service and then finishes, matching onBackPressed.
     */
    public void onCloseScreen(View view) {
        Intent intent = new Intent(this, LightService.class);
        stopService(intent);
        finish();
    }
}
