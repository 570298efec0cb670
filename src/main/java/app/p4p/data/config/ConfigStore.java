package app.p4p.data.config;

/**
 * Settings of the platform's life services (in-app messages, push switches). No in-app message
 * service is configured for this app, so its URLs are null and AppConfig makes no message manager.
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    public static ConfigStore get() {
        return INSTANCE;
    }

    public String getInAppMessagesUrl() {
        return null;
    }

    public String getInAppMessagesConfirmUrl() {
        return null;
    }
}
