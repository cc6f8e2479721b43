package us.ixtaro.repl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.prefs.Preferences;

import org.cmdline.cmds.YQL;
import org.junit.jupiter.api.Test;

import us.ixtaro.Capture;
import us.ixtaro.net.ApiStub;

class StubReplTest {

    @Test
    void rexxEvaluatesThroughBsf() {
        assertEquals("12", Capture.out(() -> RexxReplImpl.main(new String[]{"3*4"})).trim());
        // Only the first word, "no", is named in the failure message.
        assertTrue(Capture.out(() -> RexxReplImpl.main(new String[]{"no", "such", "thing"})).startsWith("no not found"));
    }

    @Test
    void swiftGetsEachLineUntilEx() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both streams are saved so the finally block can restore them even if main throws,
        // keeping later tests off the fake streams.
        InputStream in = System.in;
        PrintStream stdout = System.out;
        // all at once: the answers to the lines before :ex still come back
        System.setIn(new ByteArrayInputStream("let x = 1\nprint(x)\n:ex\nprint(2)\n".getBytes()));
        System.setOut(new PrintStream(out, true));
        try {
            SwiftReplImpl.main();
        } finally {
            System.setIn(in);
            System.setOut(stdout);
        }
        // Each line is echoed with a "swift: " prefix, and nothing from print(2) after :ex
        // appears.
        assertEquals("swift: let x = 1\nswift: print(x)\n", out.toString());
    }

    @Test
    void yqlQueriesTheSetServerInTheSetFormat() throws Exception {
        // The start method returns the stub server's base address, which should begin the request
        // URL the REPL prints.
        String url = ApiStub.start() + "/v1/public/yql?q=";
        // YQLReplImpl reads its settings from this user preferences node; clearing it first makes
        // XML the format used.
        Preferences prefs = Preferences.userRoot().node(YQL.class.getName());
        prefs.clear();
        String out = Capture.out(() -> YQLReplImpl.main(new String[]{"select * from geo.places where name='Oberlin'"}));
        // The query is form-encoded (space to +, = to %3D, ' to %27), and an env parameter follows
        // it.
        assertTrue(out.startsWith(url + "select+*+from+geo.places+where+name%3D%27Oberlin%27&env="), out);
        // The XML answer counts two rows matching Oberlin in the stub data.
        assertTrue(out.contains("<query count=\"2\">"), out);
        prefs.put("format", "json");
        // The separate words are joined into one query before encoding.
        out = Capture.out(() -> YQLReplImpl.main(new String[]{"select", "*", "from", "geo.places", "where", "admin1='Kansas'"}));
        assertTrue(out.contains("&format=json&env="), out);
        assertTrue(out.contains("\"count\":1"), out);
        // The server's 400 message for an unknown table is expected to reach the output.
        assertTrue(Capture.out(() -> YQLReplImpl.main(new String[]{"select * from nothing"})).contains("No definition found for Table nothing"));
        // Cleared again so the json format does not leak into later runs.
        prefs.clear();
    }
}
