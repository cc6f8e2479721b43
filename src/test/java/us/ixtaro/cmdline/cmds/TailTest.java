/*
 * Checks the Tail command by capturing what its main prints. The cases are a generated file read
 * with the default count, an explicit -n placed before or after the file name, a count larger than
 * the file, a missing file, and standard input swapped for an in-memory stream. Input files use
 * plain \n, while expected output uses the platform line separator.
 */
package us.ixtaro.cmdline.cmds;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import us.ixtaro.Capture;

class TailTest {

    static final String NL = System.lineSeparator();

    /**
     * Writes "line1" to "lineN", each ending in \n, to target/tailN.txt and returns its path.
     * Putting n in the name keeps the 12-line and 2-line files apart.
     */
    static Path lines(int n) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= n; i++)
            sb.append("line").append(i).append("\n");
        Path file = Paths.get("target", "tail" + n + ".txt");
        Files.writeString(file, sb);
        return file;
    }

    @Test
    void lastLinesOfAFile() throws Exception {
        String file = lines(12).toString();
        String out = Capture.out(() -> Tail.main(new String[]{file}));
        // With no -n, the 12-line file prints from line3 through line12, so ten lines are shown by
        // default.
        assertTrue(out.startsWith("line3" + NL) && out.endsWith("line12" + NL), out);
        assertEquals("line10" + NL + "line11" + NL + "line12" + NL, Capture.out(() -> Tail.main(new String[]{"-n", "3", file})));
        // -n after the file still reads the file
        assertEquals("line12" + NL, Capture.out(() -> Tail.main(new String[]{file, "-n", "1"})));
        String few = lines(2).toString();
        assertEquals("line1" + NL + "line2" + NL, Capture.out(() -> Tail.main(new String[]{"-n", "5", few})));
        // A missing file prints its FileNotFoundException trace to standard output and no
        // NullPointerException follows from it.
        out = Capture.out(() -> Tail.main(new String[]{file + ".none"}));
        assertTrue(out.startsWith("java.io.FileNotFoundException") && !out.contains("NullPointer"), out);
    }

    @Test
    void standardInput() {
        InputStream in = System.in;
        try {
            // The original System.in is put back in finally so later tests do not read this
            // exhausted stream.
            System.setIn(new ByteArrayInputStream("a\nb\nc\n".getBytes()));
            assertEquals("b" + NL + "c" + NL, Capture.out(() -> Tail.main(new String[]{"-n", "2"})));
        } finally {
            System.setIn(in);
        }
    }
}
