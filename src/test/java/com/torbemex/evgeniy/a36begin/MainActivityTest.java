/*
 * Robolectric tests of MainActivity that work through its view fields. They check what it saves
 * with MySharedPref and what it starts, using ShadowApplication's records of started and stopped
 * services and the activity shadow's record of started activities. Robolectric gives each test a
 * fresh application, so the preferences are empty unless a test writes them before start().
 */
package com.torbemex.evgeniy.a36begin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The main screen, started as Android starts it. `mvn -B test -Dtest=MainActivityTest` runs the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * setup() runs the whole launch, so settings saved before this call are applied when the
     * screen opens.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ToggleButton[] modeToggles(MainActivity a) {
        // The order matches the mode names at 387, so index i pairs a toggle with its saved Mode
        // string.
        return new ToggleButton[] {a.toggleButtonLight, a.toggleButtonStrobo, a.toggleButtonSos, a.toggleButtonPolice, a.toggleButtonColor};
    }

    private void assertOnlyChecked(MainActivity a, ToggleButton checked) {
        // Exactly one toggle may be checked: the given one checked, every other unchecked.
        for (ToggleButton t : modeToggles(a)) assertEquals(t == checked, t.isChecked());
    }

    @Test
    public void startsWithDefaultsWhenNothingIsSaved() {
        MainActivity a = start();
        assertOnlyChecked(a, a.toggleButtonLight);
        assertFalse(a.toggleButtonSource.isChecked());
        assertEquals(View.INVISIBLE, a.toggleButtonPolice.getVisibility());
        assertEquals(View.INVISIBLE, a.PanelStrobo.getVisibility());
        assertTrue(a.toggleButtonSound.isChecked());
        // With nothing saved, the label shows the strobe-on interval, 1 s.
        assertEquals("Light, s: 1", a.textViewStroboON.getText().toString());
        // Opening the screen saves the default mode itself.
        assertEquals("ModeLight", MySharedPref.getProperty(app, "Mode", ""));
    }

    @Test
    public void startsWithTheSavedSettings() {
        // Values are saved as strings and must be parsed back into toggles, seek-bar progress and
        // labels.
        MySharedPref.addProperty(app, "Mode", "ModeStrobo");
        MySharedPref.addProperty(app, "Source", "Front");
        MySharedPref.addProperty(app, "Sound", "OFF");
        MySharedPref.addProperty(app, "StroboOn", "3");
        MySharedPref.addProperty(app, "StroboOff", "2");
        MainActivity a = start();
        assertOnlyChecked(a, a.toggleButtonStrobo);
        assertEquals(View.VISIBLE, a.PanelStrobo.getVisibility());
        assertTrue(a.toggleButtonSource.isChecked());
        assertEquals(View.VISIBLE, a.toggleButtonColor.getVisibility());
        assertFalse(a.toggleButtonSound.isChecked());
        assertEquals(3, a.seekBarStroboON.getProgress());
        assertEquals("Dark, s: 2", a.textViewStroboOFF.getText().toString());
        // Restoring the settings must not start LightService; only the ON toggle does.
        assertEquals(0, shadowApp.getAllStartedServices().size());
    }

    @Test
    public void modeTogglesKeepOneCheckedAndTheChoiceSurvives() {
        // Police and Color are shown only with Source Front (see 405 and 414), so Front is saved
        // first to make all five clickable.
        MySharedPref.addProperty(app, "Source", "Front");
        MainActivity a = start();
        String[] modes = {"ModeLight", "ModeStrobo", "ModeSos", "ModePolice", "ModeColor"};
        for (int i = 0; i < modes.length; i++) {
            ToggleButton t = modeToggles(a)[i];
            t.performClick();
            assertOnlyChecked(a, t);
            // The strobe panel is visible only for strobe, index 1.
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, a.PanelStrobo.getVisibility());
            assertEquals(modes[i], MySharedPref.getProperty(app, "Mode", ""));
        }
        a.toggleButtonSos.performClick();
        // A second launch reads the saved "ModeSos" back.
        MainActivity again = start();
        assertOnlyChecked(again, again.toggleButtonSos);
    }

    @Test
    public void sourceToggleShowsScreenModesAndFallsBackToLight() {
        MainActivity a = start();
        a.toggleButtonSource.performClick();
        assertEquals("Front", MySharedPref.getProperty(app, "Source", ""));
        assertEquals(View.VISIBLE, a.toggleButtonPolice.getVisibility());
        assertEquals(View.VISIBLE, a.toggleButtonColor.getVisibility());

        for (ToggleButton screenMode : new ToggleButton[] {a.toggleButtonPolice, a.toggleButtonColor}) {
            screenMode.performClick();
            // Switching back to the flash while a screen-only mode is chosen drops the mode to
            // Light and hides both screen-only toggles.
            a.toggleButtonSource.performClick();
            assertEquals("Back", MySharedPref.getProperty(app, "Source", ""));
            assertEquals("ModeLight", MySharedPref.getProperty(app, "Mode", ""));
            assertOnlyChecked(a, a.toggleButtonLight);
            assertEquals(View.INVISIBLE, a.toggleButtonPolice.getVisibility());
            assertEquals(View.INVISIBLE, a.toggleButtonColor.getVisibility());
            // Going back to Front readies the next screen-only mode in the loop.
            a.toggleButtonSource.performClick();
        }
        // Strobe stays strobe when the flash comes back.
        a.toggleButtonStrobo.performClick();
        a.toggleButtonSource.performClick();
        assertEquals("ModeStrobo", MySharedPref.getProperty(app, "Mode", ""));
    }

    @Test
    public void soundToggleSavesOnAndOff() {
        MainActivity a = start();
        a.toggleButtonSound.performClick();
        assertEquals("OFF", MySharedPref.getProperty(app, "Sound", ""));
        a.toggleButtonSound.performClick();
        assertEquals("ON", MySharedPref.getProperty(app, "Sound", ""));
    }

    @Test
    public void strobeBarsSaveLabelAndRestartTheServiceWhileOn() {
        MainActivity a = start();
        a.toggleButtonStrobo.performClick();
        // setProgress fires the bar's listener, which saves the value and relabels, as a drag
        // would.
        a.seekBarStroboON.setProgress(4);
        assertEquals("4", MySharedPref.getProperty(app, "StroboOn", ""));
        assertEquals("Light, s: 4", a.textViewStroboON.getText().toString());
        // With the light off, a change to an interval starts nothing.
        assertEquals(0, shadowApp.getAllStartedServices().size());

        a.toggleButtonON.performClick();
        // This clears the start recorded by ON, so the next recorded start is the restart caused
        // by the bar.
        shadowApp.clearStartedServices();
        a.seekBarStroboOFF.setProgress(6);
        assertEquals("6", MySharedPref.getProperty(app, "StroboOff", ""));
        assertEquals("Dark, s: 6", a.textViewStroboOFF.getText().toString());
        Intent restart = shadowApp.getNextStartedService();
        // The restart carries both saved intervals, 4 and 6, not just the one that changed.
        assertEquals(4, restart.getIntExtra("StroboOn", 0));
        assertEquals(6, restart.getIntExtra("StroboOff", 0));

        // The strobe widget starts the service with the intervals set here.
        new StroboWidget().onReceive(app, new Intent(app, StroboWidget.class).setAction(StroboWidget.OnOffStrobo));
        Intent widgetStart = shadowApp.getNextStartedService();
        assertEquals("ModeStrobo", widgetStart.getStringExtra("Mode"));
        assertEquals(4, widgetStart.getIntExtra("StroboOn", 0));
        assertEquals(6, widgetStart.getIntExtra("StroboOff", 0));
    }

    @Test
    public void onWithTheFlashStartsTheServiceAndOffStopsIt() {
        MainActivity a = start();
        a.toggleButtonSos.performClick();
        a.toggleButtonON.performClick();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(LightService.class.getName(), started.getComponent().getClassName());
        assertEquals("ModeSos", started.getStringExtra("Mode"));
        // Source is unset here, so the default Back (flash) is sent.
        assertEquals("Back", started.getStringExtra("Source"));
        assertEquals(1, started.getIntExtra("StroboOn", 0));
        assertTrue(a.toggleButtonON.isChecked());
        // Without the camera permission the start asks for it; no light screen opens.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        // Only the permission request opened; getNextStartedActivity is null once that one record
        // is taken.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // A new mode while ON is pushed to the running service.
        a.toggleButtonLight.performClick();
        // While ON, a mode click sends a fresh start command with the new mode, not a stop and
        // start.
        assertEquals("ModeLight", shadowApp.getNextStartedService().getStringExtra("Mode"));

        a.toggleButtonON.performClick();
        assertEquals(LightService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void onWithTheScreenOpensTheScreenOfTheMode() {
        // With the camera permission granted, no permission request comes before the screen
        // activity.
        shadowApp.grantPermissions(Manifest.permission.CAMERA);
        MainActivity a = start();
        a.toggleButtonSource.performClick();
        Object[][] cases = {
                {a.toggleButtonLight, ScreenActivity.class, "ModeLight"},
                {a.toggleButtonStrobo, ScreenActivity.class, "ModeStrobo"},
                {a.toggleButtonSos, ScreenActivity.class, "ModeSos"},
                {a.toggleButtonPolice, PoliceActivity.class, "ModePolice"},
                {a.toggleButtonColor, ColorActivity.class, "ModeColor"}};
        // Each case expects one screen activity and one service start. ON ends unchecked, so the
        // next iteration's click starts things again.
        for (Object[] c : cases) {
            ((ToggleButton) c[0]).performClick();
            a.toggleButtonON.performClick();
            assertEquals(((Class<?>) c[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            Intent started = shadowApp.getNextStartedService();
            assertEquals(c[2], started.getStringExtra("Mode"));
            assertEquals("Front", started.getStringExtra("Source"));
            assertFalse(a.toggleButtonON.isChecked());
        }
    }
}
