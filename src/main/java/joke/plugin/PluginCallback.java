/*
 * Marker interface that declares no methods.
 */
package joke.plugin;

public interface PluginCallback {
}
