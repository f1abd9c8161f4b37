package com.sun.studios.gear_fit_camera_remote;

/**
 * Holds permission names the app declares, so code can refer to them without repeating the string
 * literal.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Allows access to the flashlight
         * <p>Protection level: normal
         *
         */
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
