package com.g1.dcg.boot;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * G1DCG Server application startup
 *
 */
public class Main {
    private static final String SERVER_STARTUP_CLASSNAME = "com.pb.spectrum.platform.server.container.startup.Main";
    private static final String SERVER_DIRECTORY_PROPERTY = "g1.server.dir";
    private static final String SERVER_MODULES_PROPERTY = "g1.server.modules.dir";
    // Spectrum lib directory, relative to the server home; default is "lib"
    private static final String SERVER_LIBRARY_DIRECTORY_PROPERTY = "spectrum.lib.dir";

    /**
     * @param args the command line arguments to this specific application
     * @throws Exception
     *             if anything goes wrong
     */
    public static void main(String[] args) throws Exception {

        BootstrapExecutor bootstrapExecutor = new BootstrapExecutor();
        // This runs before any g1.* property is set below, so the bootstrap step never sees those
        // values.
        bootstrapExecutor.bootstrap();

        // anchor point to figure out platform root derived from the location of the
        // process (where it was launched from)
        File launchDir = new File(System.getProperty("user.dir"));

        // launch directory structure should be platform root / bin
        File serverHome = launchDir.getParentFile();

        // The assert only runs with -ea. If launched from a filesystem root, serverHome is null
        // and the next line throws a NullPointerException.
        assert serverHome != null;

        // override the existing system property
        System.setProperty(SERVER_DIRECTORY_PROPERTY, serverHome.getPath());

        // file path to modules directory
        String modulesDir = new File(serverHome, "modules").getPath();

        // If G1DCG is set, it only redirects the modules directory. The server directory still
        // comes from the launch location.
        String installDir = System.getenv("G1DCG");
        if (installDir != null) {
            modulesDir = new File(installDir, "server/modules").getPath();
        }

        // make the property visible to the app container
        System.setProperty(SERVER_MODULES_PROPERTY, modulesDir);

        // resolve the library directory, but first we must make sure we don't end up
        // with a "lib" directory anchored where this file is located
        String libLocation = System.getProperty(SERVER_LIBRARY_DIRECTORY_PROPERTY, "lib");
        File libDir = new File(serverHome, libLocation);

        // Only the main lib directory is required. The ext and types directories are skipped when
        // absent.
        if (!libDir.exists()) {
            throw new IllegalStateException("lib directory does not exist: " + libDir.getCanonicalPath());
        }

        // get all jar files from appLib dir and extended lib dir
        List<File> libs = new ArrayList<>();
        // URLClassLoader searches URLs in list order, so for a class found in several jars, lib
        // wins over ext, and ext wins over the types directories.
        libs.addAll(getJarFiles(libDir));
        libs.addAll(getJarFiles(new File(serverHome, libLocation + "/ext")));

        // get all the jar files from types directory
        libs.addAll(getJarFiles(new File(serverHome, "app/types")));
        libs.addAll(getJarFiles(new File(serverHome, "types")));

        // turn the jar files into a classloader on top of this class's loader
        ClassLoader cl = new URLClassLoader(getURLs(libs), Main.class.getClassLoader());

        // go with this class load for our thread context
        Thread.currentThread().setContextClassLoader(cl);

        // locate the server startup class and startup the platform server
        Class<?> clazz = cl.loadClass(SERVER_STARTUP_CLASSNAME);

        // get its main method
        Method method = clazz.getMethod("main", String[].class);

        // pass command line argument along
        method.invoke(null, new Object[] { args });

    }

    private static List<File> getJarFiles(File libDir) {

        if (!libDir.exists()) {
            return new ArrayList<File>();
        }

        // jar file name extension detection
        FilenameFilter jarFilter = (dir, name) -> name.endsWith(".jar");

        File[] jars = libDir.listFiles(jarFilter);

        // listFiles returns null when the path is not a directory or cannot be read. That is
        // treated as no jars.
        List<File> libs = new ArrayList<>(Arrays.asList((jars != null) ? jars : new File[0]));
        // sort so the classpath order does not depend on the directory listing order
        Collections.sort(libs);

        return libs;
    }

    private static URL[] getURLs(List<File> files) throws MalformedURLException {

        // convert files to URLs
        URL[] urls = new URL[files.size()];
        for (int i = 0; i < files.size(); i++) {
            urls[i] = files.get(i).toURI().toURL();
        }
        return urls;
    }
}
