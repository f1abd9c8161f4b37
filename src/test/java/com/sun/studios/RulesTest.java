/*
 * Checks the rules the jobs depend on: the startup checks for the maker and the hub service,
 * opening the selection dialog only once, and letting go of the hub binding. It also covers
 * dropping acts whose listener hash does not match, the shutter timer with its restart and cancel,
 * and settings that are saved only on OK. Each test starts from the statics that PhoneTest clears.
 */
package com.sun.studios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.sdk.cup.ScupDevice;
import com.sun.studios.control.GearControlService;
import com.sun.studios.gear.CaptureDialog;
import com.sun.studios.model.GearSharePreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import standin.WatchHub;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends PhoneTest {

    @Test
    public void aPhoneNotMadeBySamsungGetsItsToastAndNoDialog() {
        // Any maker but samsung fails Scup.initialize with VENDOR_NOT_SUPPORTED, and the app shows
        // a toast instead of a dialog.
        start("LGE", true);
        assertEquals("Your device is not Samsung device.", ShadowToast.getTextOfLatestToast());
        assertTrue(hub.dialogs().isEmpty());
    }

    @Test
    public void withoutTheHubServiceTheAppAsksForItAndShowsNoDialog() {
        // When no service answers the hub's action, Scup.initialize fails with
        // LIBRARY_NOT_INSTALLED.
        start("samsung", false);
        assertEquals("You should install Gear Fit Service application first.", ShadowToast.getTextOfLatestToast());
        assertTrue(hub.dialogs().isEmpty());
    }

    @Test
    public void theSelectionDialogOpensOnceAndNotForAControlIntent() {
        start();
        // A second plain start while the selection is open adds no dialog.
        phone.startApp(new Intent());
        assertEquals(1, hub.dialogs().size());
        press(4);
        // An intent that carries CONTROL_KEY starts the app without opening the selection dialog.
        phone.startApp(new Intent().putExtra(GearControlService.CONTROL_KEY, GearControlService.CONTROL_KEY));
        assertTrue(hub.dialogs().isEmpty());
        // once every dialog is closed, the next start opens it again
        phone.startApp(new Intent());
        assertEquals(1, hub.dialogs().size());
        assertTrue(hub.top().created);
    }

    @Test
    public void leavingLetsGoOfTheHubAlsoOnceTheHubHasDied() {
        start();
        // With a device holding a connection as well, the exit must still leave no bound service,
        // and the device then reports STATE_DISABLE.
        ScupDevice device = new ScupDevice(phone.app, new ScupDevice.ConnectionListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onDisconnect() {
            }

            @Override
            public void onReady() {
            }
        });
        press(4);
        assertTrue(shadowOf(phone.app).getBoundServiceConnections().isEmpty());
        assertEquals(ScupDevice.STATE_DISABLE, device.isConnected());

        phone.startApp(new Intent());
        press(2);
        // the hub's process dies, then the camera screen closes and with it every dialog
        shadowOf(phone.app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        phone.back();
        assertTrue(shadowOf(phone.app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void theCaptureButtonOpensTheCameraScreenOnlyIfItIsNotOpen() {
        start();
        press(2);
        Object camera = phone.camera;
        back();
        press(2);
        // The same activity object shows that the camera screen was not opened a second time while
        // it was still open.
        assertSame(camera, phone.camera);
    }

    @Test
    public void actsWhoseListenerHashDoesNotMatchAreDropped() {
        start();
        WatchHub.Dialog selection = hub.top();
        WatchHub.Widget capture = selection.widget(2);
        // The click is sent with the capture button's own listener hash plus one, followed by a
        // zero byte, so the app must drop it: no dialog opens and no camera starts.
        hub.send(selection, capture.id, WatchHub.BUTTON, 0x02, capture.listeners.get("click") + 1, (byte) 0);
        phone.settle();
        assertEquals(1, hub.dialogs().size());
        assertNull(phone.camera);

        press(2);
        WatchHub.Dialog captureDialog = hub.top();
        // The same holds for the capture dialog's back act, so that dialog stays on top.
        hub.send(captureDialog, captureDialog.id, WatchHub.DIALOG, 0x03, captureDialog.listeners.get("back") + 1, (byte) 0);
        phone.settle();
        assertEquals(captureDialog, hub.top());
    }

    @Test
    public void aThumbnailTapBeforeAnyPhotoDoesNothing() {
        start();
        press(2);
        WatchHub.Dialog capture = hub.top();
        // Widget 3 is the thumbnail; with no photo taken yet, tapping it opens no preview.
        tap(3);
        assertEquals(capture, hub.top());
    }

    /** The app started and a 3 s timer saved from the settings of a capture dialog, which stays open. */
    private void startWithATimerOfThreeSeconds() {
        start();
        press(2);
        press(1);
        // Item 1 of the timer choices is the 3 s timer.
        pick(4, 1);
        ok();
    }

    @Test
    public void theShutterCountsDownTheTimerSavedFromTheCaptureDialog() throws Exception {
        startWithATimerOfThreeSeconds();
        press(2);
        phone.waitSeconds(1.5);
        // By 1.5 s the toasts show only "1" and "2" and no photo has been taken; the photo follows
        // the "3" toast.
        assertEquals(List.of("1", "2"), hub.toasts);
        assertEquals(0, phone.photos().length);
        waitFor(() -> phone.photos().length == 1);
        assertEquals(List.of("1", "2", "3", "Captured !"), hub.toasts);
    }

    @Test
    public void aSecondShutterPressRestartsTheCountdownAndBackStopsIt() throws Exception {
        startWithATimerOfThreeSeconds();
        press(2);
        press(2);
        waitFor(() -> phone.photos().length == 1);
        // Two quick presses run a single countdown, so only one "3" comes before the photo.
        assertEquals(1, Collections.frequency(hub.toasts, "3"));
        press(2);
        waitFor(() -> hub.toasts.lastIndexOf("3") > hub.toasts.indexOf("Captured !"));
        // Back during the third countdown, even after its "3" toast, keeps the photo count at one.
        back();
        phone.waitSeconds(1.5);
        assertEquals(1, phone.photos().length);
    }

    @Test
    public void aTimerCaptureDialogTakesItsPhotoWhenTheCountdownEnds() throws Exception {
        start();
        press(2);
        // A timer capture dialog made directly takes its photo through widget 2 once its countdown
        // ends.
        new CaptureDialog(phone.app, CaptureDialog.MODE_TIMER_CAPTURE);
        phone.settle();
        press(2);
        waitFor(() -> phone.photos().length == 1);
    }

    @Test
    public void backOnTheSettingsSavesNothing() {
        start();
        press(1);
        // Timer item 3 and sound item 1 are picked but left with back, so the stored timer stays
        // 0.
        pick(4, 3);
        pick(6, 1);
        back();
        assertEquals(1, hub.dialogs().size());
        assertEquals(0, new GearSharePreference(RuntimeEnvironment.getApplication()).getCameraInfo().getmTimer());
    }
}
