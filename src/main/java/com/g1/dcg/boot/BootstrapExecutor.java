/*
 * Finds jars named bootstrap-*.jar in the working directory, loads them in a new class loader, and
 * reflectively calls bootstrap(File) on a new instance of a fixed class with bootstrap.properties.
 * If no jar matches, nothing runs.
 */
package com.g1.dcg.boot;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class BootstrapExecutor {

    private static final String BOOTSTRAP_CLASS = "com.pb.spectrum.platform.client.container.bootstrap.Bootstrap";

    private static final String BOOTSTRAP_PROPERTIES = "./bootstrap.properties";

    public void bootstrap() throws Exception {

        File currentDir = new File(".");

        File files[] = currentDir.listFiles((dir, name) -> name.startsWith("bootstrap-") && name.endsWith(".jar"));

        // listFiles returns null when the directory cannot be read, so that case also skips
        // bootstrapping.
        if (files == null || files.length == 0) {
            return;
        }

        URL urls[] = new URL[files.length];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = files[i].toURI().toURL();
            System.out.println(urls[i]);
        }

        File bootstrapFile = new File(BOOTSTRAP_PROPERTIES);
        // No parent is given, so the system class loader becomes the parent.
        ClassLoader classLoader = new URLClassLoader(urls);
        Class<?> bootstrapClass = classLoader.loadClass(BOOTSTRAP_CLASS);

        Method bootstrapMethod = bootstrapClass.getMethod("bootstrap", File.class);
        Object bootstrap = bootstrapClass.newInstance();
        bootstrapMethod.invoke(bootstrap, bootstrapFile);
    }
}
