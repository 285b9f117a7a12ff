/*
 * Single-method callback that hands over one result of type T.
 */
package joke.plugin;

public interface Callback<T> {
    void onResult(T result);
}
