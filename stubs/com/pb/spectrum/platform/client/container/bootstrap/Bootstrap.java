// Stand-in for the platform's bootstrap class, which can't be had here: it prints the properties
// of the file it is handed.
package com.pb.spectrum.platform.client.container.bootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Bootstrap {

    public void bootstrap(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        for (String name : properties.stringPropertyNames()) {
            System.out.println("bootstrap " + name + "=" + properties.getProperty(name));
        }
    }
}
