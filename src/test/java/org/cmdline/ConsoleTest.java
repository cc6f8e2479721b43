/*
 * Tests the console from end to end and in parts. One test starts CommandLine's window, types a
 * command into the field and reads colours out of the pane's document. Another calls each
 * command's style method on a small two-line document. The rest run lines through CommandShell
 * synchronously into a byte buffer, expand variables with CommandParser, and add a jar and a
 * properties file through LoaderLaunchStub. find and waitFor locate Swing components and poll the
 * pane, because console lines reach the pane later, on the event thread.
 */
package org.cmdline;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

import org.cmdline.psuedoGestalt.CommandShell;
import org.cmdline.widgets.impl.StyledInterface;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import us.ixtaro.cmdline.cmds.Show;
import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.LoaderLaunchStub;
import us.ixtaro.linux.LinuxApplication;
import us.ixtaro.osx.Attr;
import us.ixtaro.quartz.AccuWeather;
import us.ixtaro.quartz.Alert;
import us.ixtaro.quartz.Finnhub;
import us.ixtaro.quartz.Sched;
import us.ixtaro.quartz.YahooFinance;

class ConsoleTest {

    /**
     * Static and run once, before any test here creates those command classes.
     */
    @BeforeAll
    static void apiStub() throws Exception {
        // AccuWeather, Finnhub and YahooFinance read their server settings when they load
        us.ixtaro.net.ApiStub.start();
    }

    /**
     * Searches depth first and returns the first match in getComponents order, or null when there
     * is none.
     */
    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            // A nested container is searched before the siblings that come after it.
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Polls up to 50 times at 100 ms intervals, about five seconds in all, reading on the event
     * thread where appends happen. It returns the last text even if wanted never appears, so
     * callers assert on the result.
     */
    static String waitFor(JTextPane pane, String wanted) throws Exception {
        String[] text = {""};
        for (int i = 0; i < 50 && !text[0].contains(wanted); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> text[0] = pane.getText());
        }
        return text[0];
    }

    static String run(String line) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bytes, true);
        // wait is true, so the command runs on this thread and the buffer is complete on return;
        // output and errors share that buffer.
        new CommandShell().command(line, true, ps, ps);
        return bytes.toString();
    }

    @Test
    void typedLinesRunAndStyledCommandsAreColoured() throws Exception {
        // CommandLine.main points System.out and System.err at its pane, so both are saved here
        // and restored in finally.
        PrintStream out = System.out, err = System.err;
        Frame frame = null;
        try {
            // main joins the arguments with quote, so "first command" is echoed in quotes, as the
            // assertion below expects.
            CommandLine.main(new String[]{"us.ixtaro.quartz.Alert", "-o", "first command"});
            // When more than one visible frame holds a text pane, the last in getFrames order is
            // used.
            for (Frame f : Frame.getFrames())
                if (f.isVisible() && find(f, JTextPane.class) != null)
                    frame = f;
            JTextPane pane = find(frame, JTextPane.class);
            JTextField field = find(frame, JTextField.class);
            // The first command runs on its own thread, so this waits for its ALERT line; the echo
            // line is printed before that thread starts, so the pane begins with it.
            assertTrue(waitFor(pane, "ALERT  first command\n").startsWith("> us.ixtaro.quartz.Alert -o \"first command\"\n"));
            // Setting the text and posting the action on the event thread is the same as pressing
            // Enter; the listener then clears the field.
            SwingUtilities.invokeAndWait(() -> {
                field.setText("us.ixtaro.cmdline.cmds.Show \"?\"");
                field.postActionEvent();
            });
            String text = waitFor(pane, "*****\n");
            int options = text.indexOf("***** Options *****");
            assertTrue(text.contains("> us.ixtaro.cmdline.cmds.Show \"?\"\n") && options > 0, text);
            DefaultStyledDocument doc = (DefaultStyledDocument) pane.getDocument();
            assertEquals(Color.blue, StyleConstants.getForeground(doc.getCharacterElement(options).getAttributes()));
            // Offset options + 6 skips "***** " and lands on the O of Options, so the stars are
            // blue and the word is red.
            assertEquals(Color.red, StyleConstants.getForeground(doc.getCharacterElement(options + 6).getAttributes()));
            assertEquals(Color.red, StyleConstants.getBackground(doc.getCharacterElement(text.indexOf("ALERT")).getAttributes()));
            // The echo is printed on the event thread, where no styler is set, so offset 0 keeps
            // the default colour.
            assertNotEquals(Color.blue, StyleConstants.getForeground(doc.getCharacterElement(0).getAttributes()), "echo is plain");
        } finally {
            System.setOut(out);
            System.setErr(err);
            if (frame != null)
                frame.dispose();
        }
    }

    @Test
    void eachCommandStylesItsOwnLines() throws Exception {
        // Each row gives a command, a line it prints, a substring to locate in that line, the
        // attribute to check and its expected value.
        Object[][] cases = {
            {new Show(), "***** Options *****", "*", StyleConstants.Foreground, Color.blue},
            {new Attr(), "View: posix", "V", StyleConstants.Foreground, Color.blue},
            {new Alert(), "ALERT  Tea", "A", StyleConstants.Background, Color.red},
            {new AccuWeather(), "AccuWeather: 1 Day Forecast", "A", StyleConstants.Background, Color.yellow},
            {new Finnhub(), "Finnhub: The market is open 01:00:00 until close", "open", StyleConstants.Background, Color.green},
            {new Sched(), "[jobName] : j [jobGroup] : g - Thu Dec 17", "[jobGroup]", StyleConstants.Background, Color.yellow},
            {new YahooFinance(), "Yahoo Finance: Indices", "Y", StyleConstants.Background, Color.yellow},
        };
        for (Object[] c : cases) {
            DefaultStyledDocument doc = new DefaultStyledDocument();
            // The "x\n" prefix puts the line at offset 2, so style has to honour start rather than
            // write at 0.
            doc.insertString(0, "x\n" + c[1], null);
            assertTrue(((StyledInterface) c[0]).style((String) c[1], doc, 2));
            // For the Finnhub row, "open" is at index 23 of its line, so offset 25 is checked.
            AttributeSet attrs = doc.getCharacterElement(2 + ((String) c[1]).indexOf((String) c[2])).getAttributes();
            assertEquals(c[4], attrs.getAttribute(c[3]), c[0].getClass().getName());
            assertNull(doc.getCharacterElement(0).getAttributes().getAttribute(c[3]), "only its own line");
        }
    }

    @Test
    void shellRunsClassesAndSystemCommands() throws Exception {
        // A file name with a space tests that quoting survives split all the way to Tail.
        Path spaced = Paths.get("target", "a b.txt");
        Files.writeString(spaced, "one\ntwo\n");
        // Tail may end lines with the platform separator, so that separator is turned into \n
        // before comparing.
        assertEquals("two\n", run("us.ixtaro.cmdline.cmds.Tail -n 1 \"target/a b.txt\"").replace(System.lineSeparator(), "\n"));
        // echo is not a class, so it runs as a system command and receives hello world as one
        // argument with the quotes dropped.
        assertEquals("hello world\n", run("echo \"hello world\""));
        // The command text is echo \"a b\" \\, which splits into echo, "a, b" and \.
        assertEquals("\"a b\" \\\n", run("echo \\\"a b\\\" \\\\"));
        assertTrue(run("us.ixtaro.net.RestClient").contains("ArrayIndexOutOfBoundsException"));
        assertTrue(run("no_such_program_here").contains("IOException"));
        // A blank line runs nothing and writes nothing.
        assertEquals("", run("   "));
    }

    @Test
    void varparseExpandsKnownNames() {
        Properties props = new Properties();
        props.setProperty("lib.dir", "/opt/lib");
        // The $NAME form matches only word characters, so lib.dir needs braces; names found in
        // neither map, such as NOPE and nope, stay as written.
        assertEquals("/opt/lib:/home/me/x.jar:$NOPE:${nope}",
                CommandParser.varparse("${lib.dir}:$HOME/x.jar:$NOPE:${nope}", props, Map.of("HOME", "/home/me")));
        // Null maps fall back to the system properties.
        assertEquals(System.getProperty("user.home") + "/a", CommandParser.varparse("${user.home}/a", null, null));
    }

    @Test
    void loaderTakesJarsAndProperties() throws Exception {
        Path jar = Paths.get("target", "added.jar").toAbsolutePath();
        // The jar holds one empty entry, which is found as a resource through the loader once
        // addJar has run.
        try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(jar))) {
            jos.putNextEntry(new ZipEntry("added-resource.txt"));
        }
        LoaderLaunchStub.addJar(jar);
        assertNotNull(LoaderLaunchStub.getLoader().getResource("added-resource.txt"));

        Path props = Paths.get("target", "added.properties");
        Files.writeString(props, "added.setting=yes\n");
        LoaderLaunchStub.addProperties(props);
        assertEquals("yes", System.getProperty("added.setting"));
        // WinApplication extends LinuxApplication, so this also holds where that subclass is
        // chosen.
        assertTrue(Application.getApplication(true) instanceof LinuxApplication);
    }
}
