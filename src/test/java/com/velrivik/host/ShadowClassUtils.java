/*
 * Replaces ARouter's dex scan with a scan of the test classpath for classes under a package,
 * returning their fully qualified names. The dotted package becomes a resource path, and every
 * classpath root that holds that directory yields one URL. Jar roots are read by their entry names
 * and directory roots by listing their files. All names go into one set, so a class found in two
 * roots appears once.
 */
package com.velrivik.host;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarFile;

/**
 * The host's share of ARouter's route discovery: on a device ARouter finds the generated route
 * tables by scanning the APK's dex files, which the JVM has not; this lists them from the classpath.
 */
@Implements(ClassUtils.class)
public class ShadowClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        Set<String> names = new HashSet<>();
        // For example "com.a.b" becomes "com/a/b", the resource name getResources looks for in
        // each jar or directory root.
        String path = packageName.replace('.', '/');
        for (URL url : Collections.list(ShadowClassUtils.class.getClassLoader().getResources(path))) {
            if ("jar".equals(url.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    // The prefix test also admits entries in nested directories, so a jar root
                    // yields sub-package classes too; "com/a/b/X.class" loses its last 6
                    // characters (".class") and becomes "com.a.b.X".
                    Collections.list(jar.entries()).stream().map(e -> e.getName())
                            .filter(n -> n.startsWith(path + "/") && n.endsWith(".class"))
                            .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
                }
            } else {
                // File.list gives null when the path is not a readable directory, and then this
                // root adds nothing; only files directly in the directory are listed, not
                // sub-directories.
                String[] files = new File(url.toURI()).list();
                for (String file : files == null ? new String[0] : files) {
                    if (file.endsWith(".class")) {
                        names.add(packageName + "." + file.substring(0, file.length() - 6));
                    }
                }
            }
        }
        return names;
    }
}
