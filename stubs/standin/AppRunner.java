/*
 * Robolectric's runner for this app. Robolectric never loads the classes of packages that start
 * with "com.sun." into its sandbox, taking them for the JDK's own, and the app's package is
 * com.sun.studios: this runner's sandbox takes the app's classes too.
 */
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder config =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(config.classNameTranslations, config.interceptedMethods,
                config.instrumentedPackages, config.instrumentedClasses, config.classesToNotAcquire,
                config.packagesToNotAcquire, config.classesToNotInstrument, config.packagesToNotInstrument,
                config.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("com.sun.studios.") || super.shouldAcquire(name);
            }
        };
    }
}
