/*
 * Points System.out and System.err at one UTF-8 buffer, runs the command and returns what it
 * printed, restoring both streams in finally even when the command throws. The method is
 * synchronized, so captures made through it never overlap their swaps.
 */
package us.ixtaro;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs a command's code with System.out and System.err captured, and answers what it printed.
 */
public class Capture {
    public static synchronized String out(Runnable command) {
        PrintStream oldOut = System.out, oldErr = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        System.setOut(ps);
        System.setErr(ps);
        try {
            command.run();
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        // If the command throws, the exception propagates and the captured text is lost.
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
