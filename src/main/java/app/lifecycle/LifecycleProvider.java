/*
 * Hands out one process-wide AppLifecycle, built on the first request through the lazy holder and
 * returned unchanged on every later call.
 */
package app.lifecycle;

public final class LifecycleProvider {

    private static final LazySingleton<AppLifecycle> lifecycle = new LazySingleton<AppLifecycle>() {
        @Override
        AppLifecycle create() {
            return new AppLifecycle();
        }
    };

    public static AppLifecycle getLifecycle() {
        return lifecycle.get();

    }

}
