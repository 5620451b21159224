package kp.cloud.game.constants;

public class Urls {
    /**
     * Read once when the class loads, so setting kp.host later has no effect.
     */
    private static final String BASE_URL = System.getProperty("kp.host", "https://api.service.example");

    /** The API base of the environment plus the path. */
    public static String getEnvUrl(String path) {
        return BASE_URL + path;
    }
}
