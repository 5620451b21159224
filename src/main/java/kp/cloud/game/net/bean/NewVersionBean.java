/*
 * Plain data holder whose public fields its caller fills; each toString lists the fields for
 * logging but leaves out desc.
 */
package kp.cloud.game.net.bean;

/**
 * Newer versions of the mini app and of its plugin, as the version server answers; null when none.
 */
public class NewVersionBean {
    public MiniNewVersion mini;
    public PluginNewVersion plugin;

    public static class MiniNewVersion {
        public String name;
        public int code;
        public String desc;
        public String downloadUrl;
        public String marketUrl;
        public int isForce;

        @Override
        public String toString() {
            return "MiniNewVersion{name='" + name + "', code=" + code + ", downloadUrl='" + downloadUrl
                    + "', marketUrl='" + marketUrl + "', isForce=" + isForce + '}';
        }
    }

    public static class PluginNewVersion {
        public String name;
        public int code;
        public String desc;
        public String downloadUrl;
        /**
         * Only the plugin entry carries an MD5, and only the mini entry carries a marketUrl.
         */
        public String downloadMd5;
        public int isForce;

        @Override
        public String toString() {
            return "PluginNewVersion{name='" + name + "', code=" + code + ", downloadUrl='" + downloadUrl
                    + "', downloadMd5='" + downloadMd5 + "', isForce=" + isForce + '}';
        }
    }

    @Override
    public String toString() {
        // Nested entries print through their own toString, or as null when absent.
        return "NewVersionBean{mini=" + mini + ", plugin=" + plugin + '}';
    }
}
