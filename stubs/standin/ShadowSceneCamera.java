/*
 * Stand-in for the phone's camera: Robolectric's ShadowCamera hands the app empty pictures; this
 * one hands it the picture in front of the camera, the bytes of the JPEG file that the system
 * property camera.scene names, and prints each shot with the flash mode and shutter sound in force.
 */
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {
    @RealObject private Camera mCamera;

    /** The flash mode and shutter sound that the app last set on the camera. */
    public static String flashMode;
    public static boolean shutterSound;

    @Override
    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
        flashMode = parameters.getFlashMode();
    }

    @Override
    @Implementation
    protected boolean enableShutterSound(boolean enabled) {
        shutterSound = enabled;
        return super.enableShutterSound(enabled);
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        byte[] picture;
        try {
            picture = Files.readAllBytes(Paths.get(System.getProperty("camera.scene")));
        } catch (IOException e) {
            throw new IllegalStateException("no scene in front of the camera", e);
        }
        System.out.println("camera: shot with flash " + getParameters().getFlashMode()
                + ", shutter sound " + (isShutterSoundEnabled() ? "on" : "off"));
        // The raw callback is never called and the callbacks run before takePicture returns,
        // unlike Android's Camera, which calls raw and answers later.
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, mCamera);
        }
    }
}
