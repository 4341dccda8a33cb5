// Stand-in for the platform server's startup class, which can't be had here: it prints what the
// launcher handed it.
package com.pb.spectrum.platform.server.container.startup;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public class Main {

    public static void main(String[] args) {
        System.out.println("server args: " + Arrays.toString(args));
        System.out.println("g1.server.dir=" + System.getProperty("g1.server.dir"));
        System.out.println("g1.server.modules.dir=" + System.getProperty("g1.server.modules.dir"));
        // the jars of the launcher's class loader, in search order
        for (URL url : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
            System.out.println("jar: " + url);
        }
    }
}
