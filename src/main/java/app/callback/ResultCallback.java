/*
 * Single-method callback interface that hands one string result to its listener.
 */
package app.callback;

public interface ResultCallback {

    public void onResult(String value);
}
