package com.torbemex.evgeniy.a36begin;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class LightWidget extends AppWidgetProvider {

    private static final String LOG_TAG = "FlashLight";
    /**
     * Action of the click broadcast that this provider sends to itself and matches in onReceive.
     */
    public static String OnOffLight = "OnOffLight";


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.d(LOG_TAG, "onUpdate LightWidget");

        //Настраиваем макет виджета
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.light_widget);

        //Настройка внешнего вида
        widgetView.setImageViewResource(R.id.widget_button, R.drawable.mode_light_off);

        //Настройка реакции на нажатие
        Intent active = new Intent(context, LightWidget.class);
        active.setAction(OnOffLight);
        // Request code 0 and no flags: every instance of this widget shares one PendingIntent that
        // sends the same action.
        PendingIntent pactive = PendingIntent.getBroadcast(context, 0, active, 0);
        widgetView.setOnClickPendingIntent(R.id.widget_button, pactive);
        // обновляем состояние виджета
        appWidgetManager.updateAppWidget(appWidgetIds, widgetView);
    }



    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        // The "widget_flag" preference records the active mode: empty means none, "Light" means
        // this widget, any other value means another widget's mode.
        if (OnOffLight.equals(action) ) {
            Intent LightServiceintent = new Intent(context, LightService.class);

            // Проверяем включен ли какой-нибудь фонарик, если включен - выключаем
            String widget_flag=MySharedPref.getProperty(context,"widget_flag","");
            if (!"".equals(widget_flag)){
                // When another mode is running, its Strobo and SOS widgets are reset to off and
                // the state is treated as empty, so this tap turns the light on. The restarted
                // service stops the old worker first.
                if (!"Light".equals(widget_flag)){
                    // Изменяем состояние стробоскопа
                    RemoteViews strobo_widgetView = new RemoteViews(context.getPackageName(), R.layout.strobo_widget);
                    //Настройка внешнего вида виджета
                    strobo_widgetView.setImageViewResource(R.id.widget_button,R.drawable.mode_strobo_off);
                    //Обновляем виджет
                    AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, StroboWidget.class), strobo_widgetView);
                    // Изменяем состояние СОС
                    RemoteViews sos_widgetView = new RemoteViews(context.getPackageName(), R.layout.sos_widget);
                    //Настройка внешнего вида виджета
                    sos_widgetView.setImageViewResource(R.id.widget_button, R.drawable.mode_sos_off);
                    //Обновляем виджет
                    AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, SosWidget.class), sos_widgetView);
                    // Указываем, что никакой фонарик не включен
                    widget_flag="";
                }
            }


            //Изменяем внешний вид нужного виджета
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.light_widget);

            // Если его состояние "выключен", то включаем и заносим в память запись
            if ("".equals(widget_flag)){
                //Настройка внешнего вида виджета
                widgetView.setImageViewResource(R.id.widget_button,R.drawable.mode_light_on);
                Log.d(LOG_TAG, "Включено");
                // Передаём вспышке длительность режима
                LightServiceintent.putExtra("StroboOn", Integer.valueOf(MySharedPref.getProperty(context,"StroboOn", "1")));
                LightServiceintent.putExtra("StroboOff", Integer.valueOf(MySharedPref.getProperty(context, "StroboOff", "1")));
                // Передаём нашей службе то, что работает режим фонарика
                LightServiceintent.putExtra("Mode", "ModeLight");
                // Передаём нашей службе то, что запрос пришёл из модуля Back(то есть с основного фонарика)
                LightServiceintent.putExtra("Source", "Back");
                // Запускаем наш сервис
                context.startService(LightServiceintent);

                // Marks this widget as the active one, so the next tap takes the off branch.
                widget_flag="Light";


            }
            // Если его состояние "включен", то соответственно выключаем
            else
            {
                //Настройка внешнего вида виджета
                widgetView.setImageViewResource(R.id.widget_button,R.drawable.mode_light_off);
                Log.d(LOG_TAG, "Выключено");
                // Stopping the service runs onDestroy, which clears FlagRun and lets the worker turn
                // the flash off.
                context.stopService(LightServiceintent);
                // Указываем, что никакой фонарик не включен
                widget_flag="";

            }
            //Помечаем состояние виджета вспышки
            MySharedPref.addProperty(context,"widget_flag",widget_flag);
            //Обновляем виджет
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, LightWidget.class), widgetView);

        }
        // Lets the base class dispatch the standard widget broadcasts, such as update to onUpdate.
        super.onReceive(context, intent);
    }
}
