/*
 * Runs one command line: split turns it into words, then run loads the first word as a class
 * through LoaderLaunchStub's loader and calls its static main with the other words, and when no
 * such class loads, exec starts the words as an operating-system process instead. command chooses
 * between the caller's thread and a new thread. While a class runs, System.out and System.err are
 * swapped for the given streams, and if the class implements StyledInterface, a fresh instance
 * sits in the styler slot of that thread; a finally block undoes both.
 */
package org.cmdline.psuedoGestalt;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.cmdline.widgets.impl.StyledInterface;

import us.ixtaro.hp.common.LoaderLaunchStub;

/**
 * Runs a command line: a class name and its arguments, or else an operating-system command.
 */
public class CommandShell {

    /**
     * The styler of the command running on this thread, for the console to colour its lines.
     */
    public static final ThreadLocal<StyledInterface> styler = new ThreadLocal<>();

    /**
     * @param wait run in the calling thread, else on a new thread
     */
    public void command(String command, boolean wait, PrintStream out, PrintStream err) {
        // A blank line such as "   " splits to no words and runs nothing.
        String[] words = split(command);
        if (words.length == 0)
            return;
        Runnable run = () -> run(words, out, err);
        // With wait false, the new thread takes the command word as its name, so the call returns
        // before the command ends.
        if (wait)
            run.run();
        else
            new Thread(run, words[0]).start();
    }

    /**
     * Splits at white space; double quotes keep words together and are dropped. \" stands for a
     * literal " and \\ for \.
     */
    static String[] split(String command) {
        List<String> words = new ArrayList<>();
        // Null means no word is open; that lets a pair of quotes with nothing inside still give an
        // empty word.
        StringBuilder word = null;
        boolean quoted = false;
        char[] chars = command.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // Only \" and \\ are escapes; any other backslash, or one at the end of the line,
            // falls to the last branch and is kept. For example echo \"a b\" \\ gives the words
            // echo, "a, b" and \.
            if (c == '\\' && i + 1 < chars.length && (chars[i + 1] == '"' || chars[i + 1] == '\\')) {
                if (word == null)
                    word = new StringBuilder();
                word.append(chars[++i]);
            } else if (c == '"') {
                // A quote that is never closed keeps quoting on until the end of the line.
                quoted = !quoted;
                if (word == null)
                    word = new StringBuilder();
            } else if (Character.isWhitespace(c) && !quoted) {
                // Runs of white space add nothing, because word is already null after the first.
                if (word != null)
                    words.add(word.toString());
                word = null;
            } else {
                if (word == null)
                    word = new StringBuilder();
                word.append(c);
            }
        }
        if (word != null)
            words.add(word.toString());
        return words.toArray(new String[0]);
    }

    /**
     * A word as split reads it back: in double quotes when it holds a space.
     */
    public static String quote(String word) {
        // Only a space triggers quoting, so a word holding a tab or a " comes back unchanged;
        // "first command" becomes "\"first command\"".
        return word.contains(" ") ? "\"" + word + "\"" : word;
    }

    private void run(String[] words, PrintStream out, PrintStream err) {
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        Class<?> c;
        try {
            // Initialising the class runs its static code; any name that does not load as a class
            // is treated as a system command.
            c = Class.forName(words[0], true, LoaderLaunchStub.getLoader());
        } catch (ClassNotFoundException cnfe) {
            exec(words, out, err);
            return;
        }
        PrintStream oldOut = System.out, oldErr = System.err;
        System.setOut(out);
        System.setErr(err);
        try {
            // The instance comes from the no-argument constructor; if that throws, the Throwable
            // branch prints it and main is not called.
            if (StyledInterface.class.isAssignableFrom(c))
                styler.set((StyledInterface) c.getDeclaredConstructor().newInstance());
            c.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException ite) {
            // Unwrapping shows main's own exception, for example ArrayIndexOutOfBoundsException
            // from a command given no arguments.
            ite.getTargetException().printStackTrace(err);
        } catch (Throwable tossed) {
            tossed.printStackTrace(err);
        } finally {
            // Cleared so that a caller thread in wait mode keeps no styler after the command.
            styler.remove();
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
    }

    private void exec(String[] words, PrintStream out, PrintStream err) {
        try {
            // The words go straight to the process with no shell, so no globbing or variable
            // expansion takes place.
            Process proc = new ProcessBuilder(words).start();
            // Standard error is copied on its own thread while this thread copies standard output,
            // so neither pipe can fill up and stall the process.
            Thread errCopy = new Thread(() -> {
                try {
                    proc.getErrorStream().transferTo(err);
                } catch (IOException ioex) {
                    ioex.printStackTrace(err);
                }
            });
            errCopy.start();
            proc.getInputStream().transferTo(out);
            // Joined before returning so that all error text has been written.
            errCopy.join();
            proc.waitFor();
        } catch (IOException | InterruptedException ex) {
            ex.printStackTrace(err);
        }
    }
}
