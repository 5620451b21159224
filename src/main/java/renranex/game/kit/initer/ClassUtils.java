/*
 * Collects fully qualified class names for one package into a sorted TreeSet. The app's own dex is
 * scanned first. If that fails or yields nothing, the class loader's resources for the package
 * path are read, from jar entries or a directory listing. Only the dex pass also includes
 * subpackages.
 */
package renranex.game.kit.initer;

import android.content.Context;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * Names of the classes in a package: read from the app's dex, or where there is none (a JVM),
 * from the class path.
 */
public class ClassUtils {

    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        Set<String> classNames = new TreeSet<>();
        try {
            DexFile dexFile = new DexFile(context.getPackageCodePath());
            for (Enumeration<String> entries = dexFile.entries(); entries.hasMoreElements(); ) {
                String name = entries.nextElement();
                // The trailing dot keeps a sibling package such as a.bc from matching a.b. Nested
                // classes like Outer$Inner are included.
                if (name.startsWith(packageName + ".")) {
                    classNames.add(name);
                }
            }
            dexFile.close();
        } catch (Throwable noDex) {
            // no dex to read: look on the class path
        }
        // The fallback also runs when the dex opened but holds no class of the package.
        if (classNames.isEmpty()) {
            String path = packageName.replace('.', '/');
            Enumeration<URL> urls = ClassUtils.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String name = entries.nextElement().getName();
                        // For path a/b, a/b/C.class passes while a/b/d/E.class fails, because a
                        // slash is found past position 4.
                        if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                            // Dropping the six characters of .class and turning slashes into dots
                            // maps a/b/C.class to a.b.C.
                            classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                } else {
                    File[] files = new File(url.toURI()).listFiles();
                    // listFiles gives null when the URL is not a readable directory, and that case
                    // adds nothing.
                    for (File file : files == null ? new File[0] : files) {
                        if (file.getName().endsWith(".class")) {
                            classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
                        }
                    }
                }
            }
        }
        return classNames;
    }
}
