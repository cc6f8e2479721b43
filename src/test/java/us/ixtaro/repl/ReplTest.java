/*
 * Checks that the Groovy and JShell REPL entry points keep state across separate main calls and
 * print each result or error to standard output, which Capture.out collects as a string. The
 * statements in each test build on one another, so their order matters.
 */
package us.ixtaro.repl;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import us.ixtaro.Capture;

class ReplTest {

    static final String NL = System.lineSeparator();

    @Test
    void groovyKeepsVariablesAndImports() {
        // The words of the argument array are expected to be evaluated as one statement, here "x =
        // 6*7".
        assertEquals("42" + NL, Capture.out(() -> GroovyReplImpl.main(new String[]{"x", "=", "6*7"})));
        // Gives 43 only because x still holds 42 from the previous call.
        assertEquals("43" + NL, Capture.out(() -> GroovyReplImpl.main(new String[]{"x", "+", "1"})));
        GroovyReplImpl.main(new String[]{"import", "java.time.LocalDate"});
        assertEquals("2020-01-02" + NL, Capture.out(() -> GroovyReplImpl.main(new String[]{"LocalDate.of(2020,1,2)"})));
        // An unknown name is reported as "... not found" in the output rather than thrown.
        assertTrue(Capture.out(() -> GroovyReplImpl.main(new String[]{"nothingHere"})).startsWith("nothingHere not found"));
    }

    @Test
    void jshellEvaluatesSnippets() {
        assertEquals("5" + NL, Capture.out(() -> JShellReplImpl.main(new String[]{"int", "a", "=", "5"})));
        assertEquals("10" + NL, Capture.out(() -> JShellReplImpl.main(new String[]{"a", "*", "2"})));
        assertTrue(Capture.out(() -> JShellReplImpl.main(new String[]{"/vars"})).startsWith("int a = 5"));
        // a snippet that does not compile, and one that throws
        assertTrue(Capture.out(() -> JShellReplImpl.main(new String[]{"int", "b", "=", "\"x\""})).contains("incompatible types"));
        assertTrue(Capture.out(() -> JShellReplImpl.main(new String[]{"1/0"})).contains("/ by zero"));
        // The ${user.home} placeholder is expected to be expanded from the system property before
        // the path is reported.
        assertEquals("jshell adding path " + System.getProperty("user.home") + "/lib" + NL,
                Capture.out(() -> JShellReplImpl.main(new String[]{"/env", "-class-path", "${user.home}/lib"})));
    }
}
