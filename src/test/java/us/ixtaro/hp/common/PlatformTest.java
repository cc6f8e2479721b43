/*
 * Exercises the platform-specific Application classes by setting os.name and clearing the cached
 * Application.instance, so that getApplication(true) builds the Mac, Linux or Windows variant on
 * this machine. The tests check the per-type folders under the user's home and the queuing and
 * running of dropped files on the Mac. They also check a separate JVM started through
 * LoaderLaunchStub that logs and loads user properties, and the grant rules of HPPolicyAll. The
 * needed folders are created under the real user.home first, and the as helper restores both
 * settings afterwards.
 */
package us.ixtaro.hp.common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.desktop.OpenFilesEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;

import us.ixtaro.Capture;
import us.ixtaro.osx.OSXApplication;

class PlatformTest {

    static final Path home = Path.of(System.getProperty("user.home"));

    /** Runs the code as on os, then puts back this JVM's own platform. */
    static void as(String os, ThrowingRunnable code) throws Throwable {
        LoaderLaunchStub.getLoader(); // sets up the stub for this machine, not for os
        String real = System.getProperty("os.name");
        System.setProperty("os.name", os);
        // Clearing the cached instance makes the next getApplication call build the class for os.
        // Clearing it again in finally keeps later tests from getting the faked platform.
        Application.instance = null;
        try {
            code.run();
        } finally {
            System.setProperty("os.name", real);
            Application.instance = null;
        }
    }

    /**
     * Lets the code passed to as throw checked exceptions, which Runnable does not allow.
     */
    interface ThrowingRunnable {
        void run() throws Throwable;
    }

    @Test
    void macFoldersAndDroppedFiles() throws Throwable {
        // These parent folders must exist beforehand: with a home lacking Library/Logs, LOG yields
        // null and prints a FileNotFoundException trace, as checked further down.
        Files.createDirectories(home.resolve("Library/Application Support"));
        Files.createDirectories(home.resolve("Library/Logs"));
        // Creates one file of each dropped kind: a JavaScript and a Ruby script that each print
        // 42, a properties file, and a jar holding one empty entry.
        Path in = Files.createDirectories(Path.of("target", "dropped"));
        Files.writeString(in.resolve("a.js"), "print('js ' + 6 * 7)");
        Files.writeString(in.resolve("b.rb"), "puts \"rb #{6 * 7}\"");
        Files.writeString(in.resolve("c.properties"), "platformtest.dropped=yes");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(in.resolve("d.jar").toFile()))) {
            jar.putNextEntry(new ZipEntry("platformtest-dropped.txt"));
        }
        as("Mac OS X", () -> {
            Application app = Application.getApplication(true);
            assertEquals(home.resolve("Library/Application Support/HalfPipe"), app.getFolder(DataTypes.USER));
            assertEquals(home.resolve("Library/Logs/HalfPipe"), app.getFolder(DataTypes.LOG));
            assertEquals(home.resolve("Library/HalfPipe"), app.getFolder(DataTypes.PERMANENT));
            assertEquals(home.resolve("Documents/hpfiles"), app.getFolder(DataTypes.DOCUMENTS));
            List<File> files = List.of(in.resolve("a.js").toFile(), in.resolve("b.rb").toFile(),
                    in.resolve("c.properties").toFile(), in.resolve("d.jar").toFile());
            // queued until the console is ready
            assertEquals("", Capture.out(() -> app.getOpenFilesHandler().openFiles(new OpenFilesEvent(files, null))));
            // Marking the console ready runs the queued scripts in order and prints their lines.
            // The properties file's entry also becomes a system property, the file ends up in the
            // user folder, and the jar lands under Library in the home, where the loader finds its
            // entry.
            assertEquals("js 42\nrb 42\n", Capture.out(() -> OSXApplication.setReady(true)));
            assertEquals("yes", System.getProperty("platformtest.dropped"));
            assertTrue(Files.exists(home.resolve("Library/Application Support/HalfPipe/c.properties")));
            assertTrue(LoaderLaunchStub.getLoader().getResource("platformtest-dropped.txt").toString()
                    .endsWith("/Library/HalfPipe/d.jar!/platformtest-dropped.txt"));
            // Pointing user.home at a folder with no Library shows that LOG follows the current
            // property at call time. The property is set back in finally so the rest of the test
            // sees the real home.
            System.setProperty("user.home", "target/nohome");
            try {
                String trace = Capture.out(() -> assertNull(app.getFolder(DataTypes.LOG))); // no Library/Logs
                assertTrue(trace.startsWith("java.io.FileNotFoundException"), trace);
            } finally {
                System.setProperty("user.home", home.toString());
            }
        });
        // Cleared so the property loaded from c.properties does not leak into other tests.
        System.clearProperty("platformtest.dropped");
    }

    @Test
    void macStartLogsAndLoadsUserProperties() throws Exception {
        Path user = Files.createDirectories(home.resolve("Library/Application Support/HalfPipe"));
        Files.createDirectories(home.resolve("Library/Logs"));
        Files.writeString(user.resolve("start.properties"), "platformtest.start=loaded");
        // A fresh JVM runs the Mac start-up from its beginning, with LoaderLaunchStub as main
        // class and main.class naming Show. start.properties in the user folder must be loaded
        // before Show prints platformtest.start. Standard error is merged in, so any trace would
        // break the exact output match, and the run's log line must reach the log file under
        // Library/Logs.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dos.name=Mac OS X", "-Duser.home=" + home, "-Dorg.quartz.properties=none",
                "-Dmain.class=us.ixtaro.cmdline.cmds.Show", "-cp", System.getProperty("java.class.path"),
                "us.ixtaro.hp.common.LoaderLaunchStub", "platformtest.start").redirectErrorStream(true).start();
        assertEquals("platformtest.start: loaded\n", new String(p.getInputStream().readAllBytes()));
        assertTrue(Files.readString(home.resolve("Library/Logs/HalfPipe/HalfPipe.log")).contains("LoaderLaunchStub main\n"));
    }

    @Test
    void linuxAndWindowsFolders() throws Throwable {
        // Linux and Windows share the same expectations: USER and LOG sit in a dot-folder in home,
        // and DOCUMENTS sits under Documents.
        for (String os : new String[]{"Linux", "Windows 10"}) {
            as(os, () -> {
                Application app = Application.getApplication(true);
                assertEquals(os.equals("Linux") ? "LinuxApplication" : "WinApplication", app.getClass().getSimpleName());
                // no APPDATA here, so Windows falls back to the home folder
                assertEquals(home.resolve(".HalfPipe"), app.getFolder(DataTypes.USER));
                assertEquals(home.resolve(".HalfPipe/logs"), app.getFolder(DataTypes.LOG));
                assertEquals(home.resolve("Documents/HalfPipe"), app.getFolder(DataTypes.DOCUMENTS));
                // Asking for DOCUMENTS also creates its folder. PERMANENT has no location on these
                // platforms, so it prints a trace and returns null.
                assertTrue(Files.isDirectory(home.resolve("Documents/HalfPipe")));
                String trace = Capture.out(() -> assertNull(app.getFolder(DataTypes.PERMANENT)));
                assertTrue(trace.contains("PERMANENT not currently available"), trace);
            });
        }
    }

    @Test
    void policyGrantsAllToFileCodeOnly() throws Exception {
        // Code from a file: URL is granted everything, here a read of /etc/passwd, but code from
        // an http: URL is not. The permissions built for remote code stay without exitVM even
        // after an AllPermission is added. Once read-only, they refuse further additions with
        // SecurityException.
        HPPolicyAll policy = new HPPolicyAll();
        ProtectionDomain local = new ProtectionDomain(new CodeSource(new URL("file:/tools/x.jar"), (Certificate[]) null), null);
        ProtectionDomain remote = new ProtectionDomain(new CodeSource(new URL("http://127.0.0.1/x.jar"), (Certificate[]) null), null);
        assertTrue(policy.implies(local, new java.io.FilePermission("/etc/passwd", "read")));
        assertFalse(policy.implies(remote, new RuntimePermission("exitVM")));
        var denied = policy.getPermissions(remote.getCodeSource());
        denied.add(new java.security.AllPermission());
        assertFalse(denied.implies(new RuntimePermission("exitVM")));
        denied.setReadOnly();
        assertThrows(SecurityException.class, () -> denied.add(new RuntimePermission("exitVM")));
    }
}
