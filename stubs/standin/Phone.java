/*
 * Stand-in for the phone around the app, in Robolectric: a phone made by the given maker, with the
 * hub's service installed or not. It starts GearControlService as the hub does, opens the camera
 * screen when the app starts it (creating its preview surface), and destroys it once it finishes.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sun.studios.control.GearControlService;
import com.sun.studios.gear_fit_camera_remote.R;
import com.sun.studios.phone.CameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final WatchHub hub;
    /** The camera screen while it is open. */
    public ActivityController<CameraActivity> camera;
    private ServiceController<GearControlService> mService;

    public Phone(String maker, boolean hubInstalled) {
        ShadowBuild.setManufacturer(maker);
        // as on a phone: unbinding a service does not call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent bind = new Intent("com.samsung.android.sdk.cup.ScupService");
        hub = (WatchHub) Robolectric.buildService(HubService.class, bind).create().get().onBind(bind);
        if (hubInstalled) {
            ComponentName component = new ComponentName("standin.hub", HubService.class.getName());
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                    new IntentFilter(bind.getAction()));
            shadowOf(app).setComponentNameAndServiceForBindService(component, hub);
        }
    }

    /** The hub starts the app's service; a later start reaches the same service. */
    public void startApp(Intent intent) {
        if (mService == null) {
            mService = Robolectric.buildService(GearControlService.class, intent).create();
        }
        // Every start gets start id 1 here, unlike Android, which gives each start request a new
        // start id.
        mService.withIntent(intent).startCommand(0, 1);
        settle();
    }

    /**
     * Runs what waits on the main looper, opens the camera screen that the app started and
     * destroys it once it finishes, until nothing is left to do.
     */
    public void settle() {
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(CameraActivity.class.getName())) {
                camera = Robolectric.buildActivity(CameraActivity.class, started).setup();
                SurfaceView preview = camera.get().findViewById(R.id.camera_preview);
                for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(preview.getHolder());
                }
                busy = true;
            }
            if (camera != null && camera.get().isFinishing()) {
                camera.pause().stop().destroy();
                camera = null;
                busy = true;
            }
        }
    }

    /** Real time passes, as CaptureDialog's timer needs, while the main looper runs. */
    public void waitSeconds(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(50);
            settle();
        } while (System.currentTimeMillis() < end);
    }

    /** The phone's back key on the camera screen. */
    public void back() {
        if (camera == null) {
            throw new IllegalStateException("the camera screen is not open");
        }
        camera.get().onBackPressed();
        settle();
    }

    public File[] photos() {
        File[] photos = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        return photos == null ? new File[0] : photos;
    }

    public String screen() {
        String toast = ShadowToast.getTextOfLatestToast();
        return hub.screen() + "phone: camera screen " + (camera == null ? "closed" : "open") + ", "
                + photos().length + " photos saved in " + app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + (toast == null ? "" : ", toast \"" + toast + "\"") + "\n";
    }
}
