/*
 * Robolectric tests that build LightService from intents carrying Mode, Source, StroboOn and
 * StroboOff, then follow the shadow camera through real-time sleeps while the service's worker
 * thread runs. hasFlash declares a camera flash before each test, so the service sees one unless a
 * test turns it off. start and stop are shared with LightScreensTest. The tests read mCamera,
 * NewThreadStroboIsStarted, FlagLight and StroboOff directly, so those fields must stay reachable
 * from this package.
 */
package com.torbemex.evgeniy.a36begin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** LightService with Source Back drives the camera torch. */
@RunWith(RobolectricTestRunner.class)
public class LightServiceTest {

    @Before
    public void hasFlash() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /**
     * The strobe intervals travel as int extras, in seconds; the test names count 1 as a 1 s step.
     */
    private static Intent command(String mode, String source, int on, int off) {
        return new Intent(RuntimeEnvironment.getApplication(), LightService.class)
                .putExtra("Mode", mode).putExtra("Source", source)
                .putExtra("StroboOn", on).putExtra("StroboOff", off);
    }

    static ServiceController<LightService> start(String mode, String source) {
        // Create, then startCommand with flags 0 and startId 1. Both intervals are 1 s.
        return Robolectric.buildService(LightService.class, command(mode, source, 1, 1)).create().startCommand(0, 1);
    }

    /** Stops the service and waits until its worker has switched the light off and ended. */
    static void stop(ServiceController<LightService> controller) throws InterruptedException {
        // destroy returns before the worker ends, so the loop polls the flag every 20 ms until it
        // drops.
        controller.destroy();
        while (controller.get().NewThreadStroboIsStarted) Thread.sleep(20);
        Thread.sleep(100);   // the flag drops just before the last OFFLight
    }

    private static void assertTorchOn(Camera camera) {
        // "On" means both torch flash mode and a running preview on the shadow camera.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void lightModeKeepsTheTorchOnUntilStopped() throws InterruptedException {
        ServiceController<LightService> controller = start("ModeLight", "Back");
        // 600 ms is enough for the worker to open the camera and light it.
        Thread.sleep(600);
        Camera camera = controller.get().mCamera;
        assertTorchOn(camera);
        Thread.sleep(300);
        // The same Camera instance 300 ms later shows that light mode holds one camera and does
        // not reopen it.
        assertEquals(camera, controller.get().mCamera);   // opened once, held
        stop(controller);
        assertFalse(shadowOf(camera).isPreviewing());
        assertNull(controller.get().mCamera);
    }

    @Test
    public void strobeModeTurnsTheTorchOnAndOff() throws InterruptedException {
        ServiceController<LightService> controller = start("ModeStrobo", "Back");
        // With 1 s steps, 700 ms falls in the first lit step, 1700 ms in the dark step and 2700 ms
        // in the next lit step.
        Thread.sleep(700);
        Camera camera = controller.get().mCamera;
        assertTorchOn(camera);
        Thread.sleep(1000);   // the 1 s lit step has ended
        assertFalse(shadowOf(camera).isPreviewing());
        // During a dark step the camera is released, not just dimmed: preview stops and mCamera is
        // null.
        assertNull(controller.get().mCamera);
        Thread.sleep(1000);   // the 1 s dark step has ended
        // Each lit step reads mCamera afresh, because the camera is opened again after each dark
        // step.
        assertTorchOn(controller.get().mCamera);
        stop(controller);
    }

    @Test
    public void aNewStartCutsTheRunningStepShortAndReplacesIt() throws InterruptedException {
        // A 5 s lit step, so without a cut the torch would stay on until 5000 ms.
        ServiceController<LightService> controller =
                Robolectric.buildService(LightService.class, command("ModeStrobo", "Back", 5, 1)).create().startCommand(0, 1);
        Thread.sleep(600);   // inside the 5 s lit step
        long restart = System.currentTimeMillis();
        // The new command has 1 s on and 2 s off and reuses the same service instance, with
        // startId 2.
        controller.withIntent(command("ModeStrobo", "Back", 1, 2)).startCommand(0, 2);
        assertTrue(System.currentTimeMillis() - restart < 1000);   // the main thread did not wait it out
        // 1700 ms after the restart falls in the new 1000–3000 ms dark window, while the old step
        // would still be lit at 600+1700 = 2300 ms.
        Thread.sleep(1700);   // the new strobe's dark step; the old lit step would still hold the torch
        assertNull(controller.get().mCamera);
        assertEquals(2, controller.get().StroboOff);
        stop(controller);
    }

    @Test
    public void aStickyRestartWithoutAnIntentRunsNothing() throws InterruptedException {
        ServiceController<LightService> controller = Robolectric.buildService(LightService.class).create();
        // A null intent is what a sticky service gets when the system restarts it; the worker must
        // not start.
        controller.get().onStartCommand(null, 0, 1);
        Thread.sleep(400);
        assertFalse(controller.get().NewThreadStroboIsStarted);
        controller.destroy();
    }

    @Test
    public void withoutAFlashTheWorkerRunsAndOpensNoCamera() throws InterruptedException {
        // This overrides the flash that hasFlash set for this one test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        ServiceController<LightService> controller = start("ModeLight", "Back");
        Thread.sleep(500);
        // The worker still counts as lit (FlagLight) even though no camera was opened.
        assertTrue(controller.get().FlagLight);
        assertNull(controller.get().mCamera);
        stop(controller);
    }
}
