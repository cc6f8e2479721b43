package org.cmdline;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

import org.cmdline.common.Configuration;
import org.cmdline.psuedoGestalt.CommandShell;
import org.cmdline.widgets.impl.StyledInterface;

import us.ixtaro.osx.OSXApplication;

/**
 * The console window: an output pane that System.out and System.err write into, and a command
 * field whose lines run through CommandShell.
 */
public class CommandLine {

    private final DefaultStyledDocument doc = new DefaultStyledDocument();
    private final JTextPane pane = new JTextPane(doc);
    private final JTextField field = new JTextField();
    private final CommandShell shell = new CommandShell();
    private final PrintStream console = new PrintStream(new PaneStream(), true, StandardCharsets.UTF_8);

    /**
     * @param args the first command to run, if any
     */
    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        CommandLine cl = new CommandLine();
        SwingUtilities.invokeAndWait(cl::show);
        System.setOut(cl.console);
        System.setErr(cl.console);
        // Jobs saved in the job file run from the start, their output in the pane.
        Configuration.getScheduler();
        if (args.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String arg : args)
                sb.append(CommandShell.quote(arg)).append(" ");
            cl.run(sb.toString().trim());
        }
        if (System.getProperty("os.name").equals("Mac OS X"))
            OSXApplication.setReady(true);
    }

    private void show() {
        JFrame frame = new JFrame("CommandLine");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pane.setEditable(false);
        pane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        field.addActionListener(e -> {
            run(field.getText());
            field.setText("");
        });
        frame.add(new JScrollPane(pane), BorderLayout.CENTER);
        frame.add(field, BorderLayout.SOUTH);
        frame.setSize(800, 600);
        frame.setVisible(true);
        field.requestFocusInWindow();
    }

    private void run(String line) {
        console.println("> " + line);
        shell.command(line, false, console, console);
    }

    /**
     * Collects each thread's output up to a line break, then appends the line to the pane and
     * lets the styler of the command that wrote it colour the line.
     */
    private class PaneStream extends OutputStream {
        private final ThreadLocal<ByteArrayOutputStream> line = ThreadLocal.withInitial(ByteArrayOutputStream::new);

        @Override
        public void write(int b) {
            ByteArrayOutputStream bytes = line.get();
            bytes.write(b);
            if (b != '\n')
                return;
            String text = bytes.toString(StandardCharsets.UTF_8);
            bytes.reset();
            StyledInterface styler = CommandShell.styler.get();
            SwingUtilities.invokeLater(() -> append(text, styler));
        }

        private void append(String text, StyledInterface styler) {
            int start = doc.getLength();
            try {
                doc.insertString(start, text, null);
            } catch (BadLocationException ble) {
                return;
            }
            if (styler != null)
                styler.style(text.substring(0, text.length() - 1), doc, start);
            pane.setCaretPosition(doc.getLength());
        }
    }
}
