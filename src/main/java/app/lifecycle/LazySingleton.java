/*
 * Builds its value with create() on the first get() and returns that same value afterwards, using
 * double-checked locking on a volatile field.
 */
package app.lifecycle;

public abstract class LazySingleton <T> {

    private volatile T value;

    public final T get() {
        if (value == null) {
            // The lock is on the class, so all LazySingleton instances share it.
            synchronized (LazySingleton.class) {
                if (value == null) {
                    value = create();
                }
            }
        }
        return value;
    }

    abstract T create();
}
