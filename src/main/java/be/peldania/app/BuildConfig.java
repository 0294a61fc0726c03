package be.peldania.app;

public final class BuildConfig {
    public static final String API_HOST = System.getProperty("api.host", "https://app-backend.example/");
    public static final String APPLICATION_ID = "be.peldania.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String DEEPLINK_HOST = "auth";
    public static final String DEEPLINK_SCHEME = "peldania-production";
    public static final String FLAVOR = "productionPeldania";
    public static final String FLAVOR_app = "peldania";
    public static final String FLAVOR_env = "production";
    public static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    public static final String PUSHER_HOST = "app-backend.example";
    public static final String PUSHER_KEY = "YOUR_PUSHER_KEY";
    public static final int VERSION_CODE = 23300;
    public static final String VERSION_NAME = "1.6.2.233";
    public static final String WHITE_LABEL_UUID = "";
}
