/*
 * Robolectric tests of the light, strobe and SOS home-screen widgets. Each widget is placed once
 * through a shadow AppWidgetManager and tapped on its view; the tests then check the LightService
 * start or stop that was recorded, the image resource the widget shows, and the saved
 * "widget_flag". The WidgetHost shadow replaces update by provider, so views that a provider
 * pushes reach the placed widgets, where getViewFor can read them.
 */
package com.torbemex.evgeniy.a36begin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/** The three home-screen widgets, tapped as the home screen does it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.WidgetHost.class)
public class WidgetsTest {

    /** The home screen's part: an update by provider reaches every placed widget of it. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds lists the ids created for that provider, and the int[] overload
            // re-renders each of them with the new views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private ShadowAppWidgetManager host;
    private int light, strobo, sos;

    @Before
    public void placeWidgets() {
        // Because of the @Config, the manager's shadow here is a WidgetHost.
        host = shadowOf(AppWidgetManager.getInstance(app));
        light = place(LightWidget.class, R.layout.light_widget);
        strobo = place(StroboWidget.class, R.layout.strobo_widget);
        sos = place(SosWidget.class, R.layout.sos_widget);
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // Asking for one widget returns a one-element id array.
        return host.createWidgets(provider, layout, 1)[0];
    }

    private void tap(int widget) {
        host.getViewFor(widget).performClick();
        // Idling runs whatever the click queued on the main looper, so the provider has reacted
        // before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int image(int widget) {
        // The resource id the ImageView's drawable came from, compared with R.drawable ids.
        return shadowOf(((ImageView) host.getViewFor(widget)).getDrawable()).getCreatedFromResId();
    }

    private void assertStarted(String mode) {
        Intent started = shadowApp.getNextStartedService();
        assertEquals(LightService.class.getName(), started.getComponent().getClassName());
        assertEquals(mode, started.getStringExtra("Mode"));
        assertEquals("Back", started.getStringExtra("Source"));
    }

    private void assertStopped() {
        assertEquals(LightService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void eachWidgetTurnsItsModeOnAndOff() {
        // Each row holds widget id, "on" image and "off" image.
        int[][] cases = {
                {light, R.drawable.mode_light_on, R.drawable.mode_light_off},
                {strobo, R.drawable.mode_strobo_on, R.drawable.mode_strobo_off},
                {sos, R.drawable.mode_sos_on, R.drawable.mode_sos_off}};
        String[] modes = {"ModeLight", "ModeStrobo", "ModeSos"};
        for (int i = 0; i < cases.length; i++) {
            int widget = cases[i][0];
            // Every widget starts off.
            assertEquals(cases[i][2], image(widget));
            tap(widget);
            assertStarted(modes[i]);
            assertEquals(cases[i][1], image(widget));
            tap(widget);
            assertStopped();
            assertEquals(cases[i][2], image(widget));
            // After an off tap the flag is empty; the default "none" tells an empty value apart
            // from a missing key.
            assertEquals("", MySharedPref.getProperty(app, "widget_flag", "none"));
        }
    }

    @Test
    public void lightWidgetTurnsOnAgainAfterOff() {
        tap(light);
        tap(light);
        // This drops the first start, so assertStarted checks the start from the third tap.
        shadowApp.clearStartedServices();
        tap(light);
        assertStarted("ModeLight");
        assertEquals(R.drawable.mode_light_on, image(light));
    }

    @Test
    public void aTapOnAnotherWidgetSwitchesOverAndResetsTheOthers() {
        tap(light);
        tap(strobo);
        // Starts are recorded in order, so the light start is read before the strobe start.
        assertStarted("ModeLight");
        assertStarted("ModeStrobo");
        // Turning strobe on resets the light widget's image to off.
        assertEquals(R.drawable.mode_light_off, image(light));
        assertEquals(R.drawable.mode_strobo_on, image(strobo));

        tap(sos);
        assertStarted("ModeSos");
        assertEquals(R.drawable.mode_strobo_off, image(strobo));
        assertEquals(R.drawable.mode_sos_on, image(sos));

        tap(light);
        assertStarted("ModeLight");
        assertEquals(R.drawable.mode_sos_off, image(sos));
        assertEquals(R.drawable.mode_light_on, image(light));
        // The flag names the widget left on last.
        assertEquals("Light", MySharedPref.getProperty(app, "widget_flag", ""));
    }
}
