/*
 * Runnable that tells the lifecycle's listener the app has ended, and does nothing when no
 * listener is set.
 */
package app.lifecycle;

public final class AppEndTask implements Runnable {
    final AppLifecycle lifecycle;

    public AppEndTask(AppLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public void run() {
        if (lifecycle.stateListener != null)
            lifecycle.stateListener.onAppEnd();
    }

}
