/*
 * Runs the launcher jar in a child JVM whose working directory is the bin folder of a fresh
 * temporary home, then checks the exit code and the combined output of the jar copied into that
 * home. Each test copies that jar to chosen paths, starts the process, and matches the printed
 * arguments, properties and class path URLs.
 */
package com.g1.dcg.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the packaged launcher in a process of its own from the bin folder of a temporary server
 * home, with the platform stand-in jar laid out in it.
 */
public class MainTest {

    /**
     * Resolved against the test JVM's working directory, so the jar has to be built before these
     * tests run.
     */
    private static final String LAUNCHER = new File("target/g1dcg-boot.jar").getAbsolutePath();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path home;

    /**
     * Set by run, so read it only after run returns.
     */
    private int exitCode;

    @Before
    public void layOut() throws Exception {
        home = folder.getRoot().toPath().toRealPath();
        Files.createDirectories(home.resolve("bin"));
    }

    // copies the stand-in jar to the given path under the home
    private void put(String jar) throws Exception {
        Files.createDirectories(home.resolve(jar).getParent());
        // Files.copy throws if the target already exists, so each path can be put only once per
        // test.
        Files.copy(new File("target/g1dcg-boot-stubs.jar").toPath(), home.resolve(jar));
    }

    /**
     * The expected lines, one file URI per jar, are checked as one substring, so this asserts both
     * the order and the adjacency of the launcher's class path.
     */
    private String jars(String... jars) throws Exception {
        StringBuilder lines = new StringBuilder();
        for (String jar : jars) {
            lines.append("jar: ").append(home.resolve(jar).toFile().toURI()).append(System.lineSeparator());
        }
        return lines.toString();
    }

    private String run(String g1dcg, String... javaArgs) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java");
        builder.command().addAll(Arrays.asList(javaArgs));
        builder.directory(home.resolve("bin").toFile()).redirectErrorStream(true);
        // Removed first so a G1DCG inherited from the test's environment can't move the
        // directories; null leaves it unset.
        builder.environment().remove("G1DCG");
        if (g1dcg != null) {
            builder.environment().put("G1DCG", g1dcg);
        }
        Process process = builder.start();
        // The \A delimiter makes next() return the whole stream, and it is read before waitFor so
        // the child can't block on a full pipe.
        String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
        exitCode = process.waitFor();
        return output;
    }

    @Test
    public void launchesServerWithArgumentsPropertiesAndJarsInOrder() throws Exception {
        put("lib/server.jar");
        put("lib/ext/ext.jar");
        put("app/types/app.jar");
        put("types/types.jar");
        String output = run(null, "-jar", LAUNCHER, "start", "--port", "8080");
        assertEquals(output, 0, exitCode);
        assertTrue(output, output.contains("server args: [start, --port, 8080]"));
        // The trailing separator checks the whole value, not a prefix of a longer path.
        assertTrue(output, output.contains("g1.server.dir=" + home + System.lineSeparator()));
        assertTrue(output, output.contains("g1.server.modules.dir=" + home.resolve("modules")));
        assertTrue(output, output.contains(jars("lib/server.jar", "lib/ext/ext.jar", "app/types/app.jar", "types/types.jar")));
    }

    @Test
    public void bootstrapRunsWithItsPropertiesBeforeServer() throws Exception {
        put("lib/server.jar");
        put("bin/bootstrap-stubs.jar");
        Files.write(home.resolve("bin/bootstrap.properties"), "greeting=hello".getBytes());
        String output = run(null, "-jar", LAUNCHER);
        int bootstrap = output.indexOf("bootstrap greeting=hello");
        // If the server line is missing, indexOf returns -1 and the check fails.
        assertTrue(output, bootstrap >= 0 && bootstrap < output.indexOf("server args: []"));
    }

    @Test
    public void failsWithoutLibDirectory() throws Exception {
        String output = run(null, "-jar", LAUNCHER);
        assertEquals(output, 1, exitCode);
        assertTrue(output, output.contains("lib directory does not exist: " + home.resolve("lib")));
    }

    @Test
    public void settingsMoveModulesAndLibDirectories() throws Exception {
        put("mylib/server.jar");
        put("mylib/ext/ext.jar");
        Path install = home.resolve("install");
        // Placed before -jar, the option becomes a JVM system property rather than a launcher
        // argument.
        String output = run(install.toString(), "-Dspectrum.lib.dir=mylib", "-jar", LAUNCHER);
        assertEquals(output, 0, exitCode);
        assertTrue(output, output.contains("g1.server.dir=" + home + System.lineSeparator()));
        assertTrue(output, output.contains("g1.server.modules.dir=" + install.resolve("server/modules")));
        assertTrue(output, output.contains(jars("mylib/server.jar", "mylib/ext/ext.jar")));
    }
}
