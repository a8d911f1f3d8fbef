/*
 * Strobe-mode toggle for a home-screen widget that drives LightService. onUpdate binds the widget
 * button to a broadcast carrying the OnOffStrobo action back to this provider. onReceive reads the
 * shared "widget_flag" preference, which names the mode currently running. If another mode is
 * running, it first resets the light and SOS widgets. It then starts or stops the service, redraws
 * this widget and stores the new flag.
 */
package com.torbemex.evgeniy.a36begin;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class StroboWidget extends AppWidgetProvider {

    private static final String LOG_TAG = "FlashLight";
    /**
     * Action string that marks the button-click broadcast; onReceive matches on it.
     */
    public static String OnOffStrobo = "OnOffStrobo";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.d(LOG_TAG, "onUpdate StroboWidget");
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.strobo_widget);
        widgetView.setImageViewResource(R.id.widget_button, R.drawable.mode_strobo_off);
        Intent OnOff = new Intent(context, StroboWidget.class);
        OnOff.setAction(OnOffStrobo);
        // Request code 0 and no flags; the broadcast is delivered to this provider's onReceive.
        PendingIntent pOnOff = PendingIntent.getBroadcast(context, 0, OnOff, 0);
        widgetView.setOnClickPendingIntent(R.id.widget_button, pOnOff);
        // Every instance gets the off icon, whatever flag is currently stored.
        appWidgetManager.updateAppWidget(appWidgetIds, widgetView);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (OnOffStrobo.equals(action)) {
            String valueFlag = "";
            valueFlag = MySharedPref.getProperty(context, "widget_flag", "");
            // Another widget mode is active: reset the other widgets and switch to strobo
                               if (!"".equals(valueFlag) && !"Strobo".equals(valueFlag)) {
                RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.light_widget);
                widgetView.setImageViewResource(R.id.widget_button, R.drawable.mode_light_off);
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, LightWidget.class), widgetView);
                widgetView = new RemoteViews(context.getPackageName(), R.layout.sos_widget);
                widgetView.setImageViewResource(R.id.widget_button, R.drawable.mode_sos_off);
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, SosWidget.class), widgetView);
                   // Clearing the flag sends control into the start branch below. For example,
                   // flag "Light" resets the other widgets, and the flag becomes "" so strobe
                   // turns on.
                   valueFlag = "";}
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.strobo_widget);
            Intent iService = new Intent(context, LightService.class);
            if ("".equals(valueFlag)) {
                widgetView.setImageViewResource(R.id.widget_button, R.drawable.mode_strobo_on);
                Log.d(LOG_TAG, "Включено");
                // Stored durations are strings defaulting to "1" and are parsed with
                // Integer.valueOf, so a non-numeric value throws NumberFormatException.
                iService.putExtra("StroboOn", Integer.valueOf(MySharedPref.getProperty(context, "StroboOn", "1")));
                iService.putExtra("StroboOff", Integer.valueOf(MySharedPref.getProperty(context, "StroboOff", "1")));
                iService.putExtra("Mode", "ModeStrobo");
                iService.putExtra("Source", "Back");
                context.startService(iService);
                valueFlag = "Strobo";
            } else {
                widgetView.setImageViewResource(R.id.widget_button, R.drawable.mode_strobo_off);
                Log.d(LOG_TAG, "Выключено");
                // The intent names only the component, so no extras are needed to stop the
                // service.
                context.stopService(iService);
                valueFlag = "";
            }
            // Persisting the flag lets the next tap, and the other widgets, see which mode is
            // active.
            MySharedPref.addProperty(context, "widget_flag", valueFlag);
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, StroboWidget.class), widgetView);
        }
        // The superclass still dispatches standard widget broadcasts such as APPWIDGET_UPDATE to
        // onUpdate.
        super.onReceive(context, intent);
    }
}
