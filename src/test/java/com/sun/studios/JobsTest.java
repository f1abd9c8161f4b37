/*
 * Drives the app as a watch user would, through the hub and phone that PhoneTest sets up, and
 * checks what the watch and the phone show after each act. The tests cover the selection dialog,
 * the settings, single and burst capture, the photo preview, and closing from either side.
 * Settings are saved before start so that the app reads them when it opens.
 */
package com.sun.studios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.studios.control.MyObserver;
import com.sun.studios.model.GearCameraInfo;
import com.sun.studios.model.GearSharePreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.ShadowSceneCamera;
import standin.WatchHub;

/** One test for each of the app's jobs, done the way its user does it. */
public class JobsTest extends PhoneTest {

    /**
     * Writes through the app's own preference class, so a test that calls this before start sees
     * the values applied.
     */
    private static void save(String flash, int timer, boolean sound) {
        GearCameraInfo info = new GearCameraInfo(flash, timer);
        info.setCaptureSound(sound);
        new GearSharePreference(RuntimeEnvironment.getApplication()).setCameraInfo(info);
    }

    @Test
    public void startShowsTheSelectionDialogWithItsFourButtons() {
        start();
        assertEquals(1, hub.dialogs().size());
        assertTrue(hub.top().created);
        // The other tests use these four buttons as settings (1), capture (2), multi capture (3)
        // and exit (4).
        assertEquals(4, hub.top().widgets.size());
        for (WatchHub.Widget button : hub.top().widgets) {
            assertEquals(WatchHub.BUTTON, button.classId);
            assertTrue(button.shown);
            assertEquals(64, picture(button).getWidth());
        }
    }

    @Test
    public void settingsShowTheSavedValuesSwitchTheFlashAtOnceAndSaveOnOk() {
        save("On", 5, true);
        start();
        // Widget 2 of the selection opens the capture dialog, and widget 1 of that dialog opens
        // the settings above it.
        press(2);
        press(1);
        WatchHub.Dialog settings = hub.top();
        assertEquals("Flash mode", settings.widget(1).text);
        assertEquals(List.of("Auto", "Off", "On"), new ArrayList<>(settings.widget(2).items.values()));
        // Index 2 is "On", the saved flash mode. Below, a timer of 5 is index 2 of the four
        // choices, and sound on is index 1.
        assertEquals(2, settings.widget(2).current);
        assertEquals("Select Timer", settings.widget(3).text);
        assertEquals(List.of("Off", "3", "5", "10"), new ArrayList<>(settings.widget(4).items.values()));
        assertEquals(2, settings.widget(4).current);
        assertEquals("Capture Sound", settings.widget(5).text);
        assertEquals(List.of("Off", "On"), new ArrayList<>(settings.widget(6).items.values()));
        assertEquals(1, settings.widget(6).current);
        assertTrue(ShadowSceneCamera.shutterSound);

        // Picking "Off" reaches the camera at once, in lower case, while the timer and sound picks
        // take effect only after OK.
        pick(2, 1);
        assertEquals("off", ShadowSceneCamera.flashMode);
        pick(4, 1);
        pick(6, 0);
        ok();
        GearCameraInfo info = new GearSharePreference(RuntimeEnvironment.getApplication()).getCameraInfo();
        assertEquals("Off", info.getMflashMode());
        assertEquals(3, info.getmTimer());
        assertFalse(info.getCaptureSound());
        assertFalse(ShadowSceneCamera.shutterSound);
        // OK closes the settings and leaves the selection and capture dialogs open.
        assertEquals(2, hub.dialogs().size());
    }

    @Test
    public void captureTakesOnePhotoWithTheSavedSettingsAndShowsItAsTheThumbnail() throws Exception {
        save("On", 0, true);
        start();
        // This is the image the selection's capture button sent under function 0x11, which must
        // reappear on the capture dialog's shutter.
        int[] cameraIcon = hub.top().widget(2).images.get(0x11);
        press(2);
        assertNotNull(phone.camera);
        assertArrayEquals(cameraIcon, hub.top().widget(2).images.get(0x11));
        // Before any photo, the thumbnail widget shows a picture 64 pixels wide; after the capture
        // it shows the photo at 120 by 120.
        assertEquals(64, picture(hub.top().widget(3)).getWidth());

        press(2);
        waitFor(() -> hub.toasts.contains("Captured !"));
        assertEquals("on", ShadowSceneCamera.flashMode);
        assertTrue(ShadowSceneCamera.shutterSound);
        assertEquals(1, phone.photos().length);
        // The saved file must hold exactly the bytes that the camera delivered from the scene
        // file.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("camera.scene"))),
                Files.readAllBytes(phone.photos()[0].toPath()));
        Bitmap thumbnail = picture(hub.top().widget(3));
        assertEquals(120, thumbnail.getWidth());
        assertEquals(120, thumbnail.getHeight());
    }

    @Test
    public void multiCaptureTakesABurstOfPhotos() throws Exception {
        start();
        int[] multiIcon = hub.top().widget(3).images.get(0x11);
        press(3);
        // The capture dialog opened by multi capture carries the multi capture icon, and one press
        // takes three photos with one toast for each.
        assertArrayEquals(multiIcon, hub.top().widget(2).images.get(0x11));
        press(2);
        waitFor(() -> phone.photos().length == 3);
        assertEquals(3, hub.toasts.stream().filter("Captured !"::equals).count());
        assertEquals(120, picture(hub.top().widget(3)).getWidth());
    }

    @Test
    public void tappingTheThumbnailShowsThePhotoUntilBack() throws Exception {
        start();
        press(2);
        press(2);
        waitFor(() -> phone.photos().length == 1);
        WatchHub.Dialog capture = hub.top();
        // This is counted before the preview opens, so the equality after back shows that the
        // preview left no observer behind.
        int observers = MyObserver.getInstance().countObservers();
        tap(3);
        assertEquals("Preview Image", hub.top().widget(1).text);
        assertEquals(320, picture(hub.top().widget(1)).getWidth());
        back();
        assertEquals(capture, hub.top());
        assertEquals(observers, MyObserver.getInstance().countObservers());
    }

    @Test
    public void backLeavesTheCaptureDialogThenTheAppWithTheCameraScreen() {
        start();
        press(2);
        back();
        assertEquals(1, hub.dialogs().size());
        // Backing out of the capture dialog leaves the camera screen open; only the exit button of
        // the selection closes it.
        assertNotNull(phone.camera);
        press(4);
        assertNull(phone.camera);
        assertTrue(hub.dialogs().isEmpty());
    }

    @Test
    public void closingTheCameraScreenClosesEveryWatchDialog() {
        start();
        press(2);
        press(1);
        assertEquals(3, hub.dialogs().size());
        // Closing the camera screen on the phone sends MODE_DISMISS_ALL_DIALOGE, which must close
        // all three watch dialogs.
        phone.back();
        assertNull(phone.camera);
        assertTrue(hub.dialogs().isEmpty());
    }
}
