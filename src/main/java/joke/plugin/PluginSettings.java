package joke.plugin;

public class PluginSettings {
    public static volatile PluginSettings instance;

    public static PluginSettings getInstance() {
        if (instance == null) {
            synchronized (PluginSettings.class) {
                if (instance == null) {
                    instance = new PluginSettings();
                }
            }
        }
        return instance;
    }
}
