package com.sybedor.game.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybedor.game.KpApplication;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kp.cloud.game.broadcase.KpLocalBroadcastManager;
import support.TestSupport;

/** Plugin tests: this test's application wired as a fresh start would, and plugin APKs made with aapt. */
public final class PluginTestSupport {

    private PluginTestSupport() {
    }

    /**
     * KpApplication keeps its first application and the local broadcast managers their first
     * context in statics, which outlive one Robolectric application: point them at this test's
     * application and start its plugin app again, as KpApplication does on a fresh start.
     */
    public static KpPluginApp freshPluginApp() {
        // freshPluginApp: the plugin app is stored on the application before it is attached and
        // created, the order a fresh start would have.
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.setStatic(KpApplication.class, "mAPP", app);
        TestSupport.setStatic(KpApplication.class, "application", app);
        // Cleared so the next getInstance builds the managers on this application instead of a
        // previous test's context.
        TestSupport.setStatic(KpLocalBroadcastManager.class, "instance", null);
        TestSupport.setStatic(LocalBroadcastManager.class, "mInstance", null);
        KpPluginApp pluginApp = new KpPluginApp(app);
        try {
            Field f = KpApplication.class.getDeclaredField("pluginApp");
            f.setAccessible(true);
            f.set(app, pluginApp);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Base context first, then onCreate, the same order Android uses for an Application.
        pluginApp.attachBaseContext(app.getBaseContext());
        pluginApp.onCreate();
        return pluginApp;
    }

    /**
     * After a test: lets the next test's application start its own plugin app (KpApplication keeps
     * the first application it sees), so a plugin installed here is not seen there.
     */
    public static void forgetApp() {
        // Only "application" is cleared; freshPluginApp sets "mAPP" again anyway.
        TestSupport.setStatic(KpApplication.class, "application", null);
    }

    /** Collects the status of each action_apk_install_status broadcast. */
    public static List<Integer> recordInstallStatus(Context context) {
        // A copy-on-write list, so a test can read it while a receiver is adding to it.
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        KpLocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // 0 stands for a broadcast without a "status" extra.
                statuses.add(intent.getIntExtra("status", 0));
            }
        }, new IntentFilter("action_apk_install_status"));
        return statuses;
    }

    static void sendInstall(Context context, File apk) {
        Intent intent = new Intent("action_apk_install");
        intent.putExtra("filePath", apk.getAbsolutePath());
        KpLocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /** A real plugin APK (binary manifest made by aapt) declaring the given activities. */
    public static File makeApk(File dir, String pkg, int versionCode, String... activities) throws Exception {
        // Each call gets its own work directory, so manifests of several APKs never overwrite each
        // other.
        File work = Files.createTempDirectory(dir.toPath(), "apk").toFile();
        StringBuilder xml = new StringBuilder("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"")
                .append(pkg).append("\" android:versionCode=\"").append(versionCode)
                .append("\" android:versionName=\"1.").append(versionCode).append("\"><application>");
        for (String a : activities) {
            xml.append("<activity android:name=\"").append(a).append("\"/>");
        }
        xml.append("</application></manifest>");
        File manifest = new File(work, "AndroidManifest.xml");
        Files.write(manifest.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        // Named package-versionCode, so two versions of one package can sit side by side. With the
        // same pair, "-f" overwrites the file.
        File apk = new File(dir, pkg + "-" + versionCode + ".apk");
        // aapt needs the framework resources given with "-I" to resolve the android: attributes.
        // That path must exist on the machine running the tests.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        // The merged output is read before waitFor, so a full pipe cannot stall aapt, and it ends
        // up in the failure message.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("aapt: " + out, 0, p.waitFor());
        return apk;
    }

    static File brokenApk(File dir) throws IOException {
        File apk = new File(dir, "broken.apk");
        // Plain text, not a zip, so reading it as an APK fails.
        Files.write(apk.toPath(), "not an apk".getBytes(StandardCharsets.UTF_8));
        return apk;
    }
}
