/*
 * Robolectric tests that open ScreenActivity, PoliceActivity and ColorActivity next to a real
 * LightService, which they start and stop through LightServiceTest's helpers. They sleep in real
 * time so the service's background work can send colours, then read the button backgrounds. Each
 * test ends by leaving the screen, checking that LightService was asked to stop, and checking that
 * a destroyed screen ignores its broadcast action.
 */
package com.torbemex.evgeniy.a36begin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

/** The full-screen lights follow the colours that LightService sends, and leaving one stops it. */
@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {

    /**
     * Idling the main looper first delivers any queued local broadcasts. The cast expects the
     * ColorDrawable that setBackgroundColor installs, so a background of any other kind throws.
     */
    private static int colorOf(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * getNextStoppedService takes the oldest recorded stop each time it is called, so two checks
     * in a row need two stops.
     */
    private static void assertStopsTheService(Activity screen) {
        assertEquals(LightService.class.getName(),
                shadowOf(screen).getNextStoppedService().getComponent().getClassName());
    }

    /** A destroyed screen no longer listens: a colour sent after it leaves its view as it was. */
    private static void assertDeafOnceDestroyed(ActivityController<?> screen, String action, View view) {
        // The colour is read before destroy, so the comparison covers only the broadcast sent
        // afterwards; that intent is bare, with no extras.
        int before = colorOf(view);
        screen.destroy();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        assertEquals(before, colorOf(view));
    }

    @Test
    public void screenIsWhiteWhileTheLightIsOnAndBlackAfter() throws InterruptedException {
        // setup() takes the activity through create, start and resume, as a launch would.
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity screen = controller.get();
        // A delta of 0F demands exactly the full brightness that the screen set.
        assertEquals(1F, screen.getWindow().getAttributes().screenBrightness, 0F);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ServiceController<LightService> service = LightServiceTest.start("ModeLight", "Front");
        // A real-time wait gives the service's worker time to send its first colour.
        Thread.sleep(500);
        assertEquals(Color.WHITE, colorOf(screen.button));
        LightServiceTest.stop(service);
        // LightServiceTest.stop waits for the worker to end, so black here is the final colour,
        // not a passing step.
        assertEquals(Color.BLACK, colorOf(screen.button));

        screen.button.performClick();
        assertStopsTheService(screen);
        assertTrue(screen.isFinishing());
        // ScreenActivity's receiver is checked on its own action, "speedExceeded".
        assertDeafOnceDestroyed(controller, "speedExceeded", screen.button);
    }

    @Test
    public void policeCellsTakeTheServicesColours() throws InterruptedException {
        ActivityController<PoliceActivity> controller = Robolectric.buildActivity(PoliceActivity.class).setup();
        PoliceActivity police = controller.get();
        ServiceController<LightService> service = LightServiceTest.start("ModePolice", "Front");
        Thread.sleep(500);
        // Any sample may land between flashes, so each cell only has to hold one of these three
        // colours.
        List<Integer> policeColours = Arrays.asList(Color.RED, Color.BLUE, Color.BLACK);
        for (Button cell : new Button[] {police.button1, police.button2, police.button3, police.button4, police.button5}) {
            assertTrue(policeColours.contains(colorOf(cell)));
        }
        LightServiceTest.stop(service);

        police.onBackPressed();
        assertStopsTheService(police);
        assertDeafOnceDestroyed(controller, "Police", police.button5);
    }

    @Test
    public void colourScreenChangesEveryHalfSecond() throws InterruptedException {
        ActivityController<ColorActivity> controller = Robolectric.buildActivity(ColorActivity.class).setup();
        ColorActivity color = controller.get();
        ServiceController<LightService> service = LightServiceTest.start("ModeColor", "Front");
        // 400 ms, then another 500 ms, puts the two samples in different half-second steps, so
        // they should differ.
        Thread.sleep(400);
        int first = colorOf(color.button1);
        // The colour must be fully opaque: an alpha of 0xFF.
        assertEquals(0xFF, Color.alpha(first));
        Thread.sleep(500);
        assertNotEquals(first, colorOf(color.button1));
        LightServiceTest.stop(service);

        // Back and the button each record their own stop, and each assertStopsTheService consumes
        // one of them.
        color.onBackPressed();
        assertStopsTheService(color);
        color.button1.performClick();
        assertStopsTheService(color);
        assertTrue(color.isFinishing());
        assertDeafOnceDestroyed(controller, "Color", color.button1);
    }
}
