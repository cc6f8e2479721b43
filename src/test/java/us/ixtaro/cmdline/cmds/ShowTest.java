/*
 * Runs Show.main through Capture and checks the printed text and Show's static fields, which keep
 * their values from one call to the next.
 */
package us.ixtaro.cmdline.cmds;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import us.ixtaro.Capture;

class ShowTest {

    @Test
    void showsSectionsInFixedOrder() {
        // The arguments name where before env, yet the environment section prints first; section
        // order does not follow argument order.
        String out = Capture.out(() -> Show.main(new String[]{"where", "env", "java.version"}));
        int env = out.indexOf("***** Current Environment *****");
        int where = out.indexOf("***** Current Property Directories *****");
        assertTrue(env > -1 && where > env, out);
        assertTrue(out.contains("USER\t\t" + System.getProperty("user.home")), out);
        // A named property is printed last, as "name: value".
        assertTrue(out.endsWith("java.version: " + System.getProperty("java.version") + System.lineSeparator()), out);
    }

    @Test
    void switchesAndErrors() {
        // Each letter after the dashes sets one switch; c, p and w are set here and env stays
        // false.
        Capture.out(() -> Show.main(new String[]{"--cpw"}));
        assertTrue(Show.cPath && Show.props && Show.where && !Show.env);

        // e is set before x is found to be unknown; the rest of the arguments is dropped and the
        // options are printed instead, with no environment section.
        String out = Capture.out(() -> Show.main(new String[]{"-ex"}));
        assertTrue(out.startsWith("Unknown switch: x"), out);
        assertTrue(out.contains("Unknown argument -ex") && out.contains("***** Options *****"), out);
        assertTrue(Show.env, "letters before the unknown one stay set");
        assertFalse(out.contains("Current Environment"), out);

        out = Capture.out(() -> Show.main(new String[]{"no.such.property"}));
        assertTrue(out.startsWith("Unknown argument no.such.property"), out);
        assertTrue(Capture.out(() -> Show.main(new String[0])).startsWith("Nothing to show"));
        assertTrue(Capture.out(() -> Show.main(new String[]{"?"})).startsWith("***** Options *****"));
        // the first unmatched word after registries is the host, and later sections still count
        out = Capture.out(() -> Show.main(new String[]{"registries", "localhost", "env"}));
        assertEquals("localhost", Show.host);
        assertTrue(out.contains("***** Current Environment *****"), out);
        // A second unmatched word after registries is not taken as a host, so it is reported as
        // unknown.
        out = Capture.out(() -> Show.main(new String[]{"registries", "localhost", "otherhost"}));
        assertTrue(out.contains("Unknown argument otherhost"), out);
    }

    @Test
    void volsFindsTheVolumeClass() {
        // Passes when vols prints something other than the message about the missing native
        // interface.
        String out = Capture.out(() -> Show.main(new String[]{"vols"}));
        assertFalse(out.contains("native interface not available"), out);
        assertFalse(out.isBlank());
    }
}
