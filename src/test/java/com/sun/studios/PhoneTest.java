package com.sun.studios;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.android.sdk.cup.Scup;
import com.samsung.android.sdk.cup.ScupDialog;
import com.sun.studios.control.MyObserver;
import com.sun.studios.model.Globals;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.AppRunner;
import standin.Phone;
import standin.WatchHub;

/** The set-up of the start for each test: a Samsung phone with the hub, and the app's statics cleared. */
@RunWith(AppRunner.class)
public abstract class PhoneTest {
    protected Phone phone;
    protected WatchHub hub;

    /** Robolectric keeps the app's statics from one test to the next: each test starts without them. */
    @Before
    public void clearStatics() throws Exception {
        // These names must match the classes' private static fields; a rename makes this fail at
        // run time.
        ReflectionHelpers.setStaticField(Globals.class, "instance", null);
        ReflectionHelpers.setStaticField(MyObserver.class, "instance", null);
        ReflectionHelpers.setStaticField(Scup.class, "sInitialized", false);
        ReflectionHelpers.setStaticField(ScupDialog.class, "mDialogArray", null);
        ReflectionHelpers.setStaticField(ScupDialog.class, "mCom", null);
        ReflectionHelpers.setStaticField(ScupDialog.class, "mComRefCount", 0);
        // Looked up by name because the factory is package-private in the SDK package.
        ReflectionHelpers.setStaticField(Class.forName("com.samsung.android.sdk.cup.ScupCommunicatorFactory"),
                "sCommunicator", null);
    }

    /** The hub starts the app on a phone made by the given maker. */
    protected void start(String maker, boolean hubInstalled) {
        phone = new Phone(maker, hubInstalled);
        hub = phone.hub;
        phone.startApp(new Intent());
    }

    protected void start() {
        start("samsung", true);
    }

    // the watch user's acts, each followed by what they set off on the phone
    protected void press(int widget) {
        hub.press(widget);
        phone.settle();
    }

    protected void tap(int widget) {
        hub.tap(widget);
        phone.settle();
    }

    protected void pick(int widget, int item) {
        hub.pick(widget, item);
        phone.settle();
    }

    protected void back() {
        hub.back();
        phone.settle();
    }

    protected void ok() {
        hub.ok();
        phone.settle();
    }

    /** The picture the watch shows for a widget, from the image the hub fetched. */
    protected Bitmap picture(WatchHub.Widget widget) {
        // The first element of the widget's first image entry is the key of the bytes in
        // hub.imageData.
        byte[] image = hub.imageData.get(widget.images.values().iterator().next()[0]);
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /** Lets real time pass, as CaptureDialog's timer needs, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 waits of 0.1 s, about 10 s; after that the assert below fails if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            phone.waitSeconds(0.1);
        }
        assertTrue(condition.getAsBoolean());
    }
}
