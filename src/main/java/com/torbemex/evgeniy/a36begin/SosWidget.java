/*
 * Home screen widget that toggles SOS on the flash. onUpdate draws the off icon and routes taps
 * back to this provider as a broadcast with the OnOffSos action. onReceive uses the saved
 * "widget_flag", where "" means no widget is active and "Sos" means this one. If another widget is
 * active, it resets the Light and Strobo widget icons and treats the state as off. Turning on
 * starts LightService in ModeSos with the flash as source, and turning off stops the service; the
 * flag is saved and the icon redrawn.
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

public class SosWidget extends AppWidgetProvider {
    /**
     * Action of the click broadcast and the value onReceive compares against.
     */
    public static String OnOffSos = "OnOffSos";

    private static final String LOG_TAG = "FlashLight";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        Log.d(LOG_TAG, "onUpdate SosWidget");

        // создаем вью
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.sos_widget);

        // Every update draws the off icon, whatever the saved flag holds.
        remoteViews.setImageViewResource(R.id.widget_button, R.drawable.mode_sos_off);

        Intent intent = new Intent(context, SosWidget.class);
        intent.setAction(OnOffSos);

        // Request code 0 and no flags, so one PendingIntent serves every instance of this widget.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_button, pIntent);

        // обновляем виджет
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String btn = intent.getAction(); // получаем, что было нажато

        if (OnOffSos.equals(btn)) { // если нажали на нашу кнопку
            // "" is the default when no widget has been toggled yet.
            String widget_flag = MySharedPref.getProperty(context, "widget_flag", ""); // получаем, какой виджет сейчас включен
            // Если включен другой виджет, выключаем виджеты Свет и Стробоскоп
            if (!"".equals(widget_flag) && !"Sos".equals(widget_flag)) {
                // Both other widgets are reset whichever one was active, e.g. flag "Light": the
                // icons go to off, the flag becomes "" and the code below starts SOS, so one tap
                // switches from Light to SOS.
                RemoteViews lightViews = new RemoteViews(context.getPackageName(),
                        R.layout.light_widget);

                lightViews.setImageViewResource(R.id.widget_button, R.drawable.mode_light_off);

                // обновляем виджет
                AppWidgetManager.getInstance(context)
                        .updateAppWidget(new ComponentName(context, LightWidget.class), lightViews);

                RemoteViews stroboViews = new RemoteViews(context.getPackageName(),
                        R.layout.strobo_widget);

                stroboViews.setImageViewResource(R.id.widget_button, R.drawable.mode_strobo_off);

                // обновляем виджет
                AppWidgetManager.getInstance(context)
                        .updateAppWidget(new ComponentName(context, StroboWidget.class), stroboViews);

                widget_flag = "";
            }
            // создаем вью
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.sos_widget);

            // One Intent serves both branches; stopService needs only the component.
            Intent intent_start = new Intent(context, LightService.class);

            if ("".equals(widget_flag)) {
                widget_flag = "Sos";

                remoteViews.setImageViewResource(R.id.widget_button, R.drawable.mode_sos_on);
                Log.d(LOG_TAG, "Включено");
                // Uses the saved strobe intervals with default 1, parsed from their stored
                // strings.
                intent_start.putExtra("StroboOn",Integer.valueOf(MySharedPref.getProperty(context, "StroboOn", "1")));
                intent_start.putExtra("StroboOff",Integer.valueOf(MySharedPref.getProperty(context, "StroboOff", "1")));
                intent_start.putExtra("Mode","ModeSos");
                // Source is fixed to the flash here, whatever Source the main screen saved.
                intent_start.putExtra("Source","Back");
                context.startService(intent_start);
            }
            else {
                widget_flag = "";

                remoteViews.setImageViewResource(R.id.widget_button, R.drawable.mode_sos_off);
                Log.d(LOG_TAG, "Выключено");
                // The service stops without checking which mode it runs.
                context.stopService(intent_start);
            }

            // сохраняем данные, что было нажато
            MySharedPref.addProperty(context,"widget_flag", widget_flag);

            // обновляем виджет
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Updates every instance of this provider with the new icon.
            ComponentName thisWidget = new ComponentName(context, SosWidget.class);
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        }

        // The base class sends the standard widget broadcasts, such as updates, to onUpdate; the
        // OnOffSos action has already been handled above.
        super.onReceive(context, intent);
    }
}
