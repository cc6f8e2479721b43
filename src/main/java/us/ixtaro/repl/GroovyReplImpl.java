/*
 * Evaluates one Groovy statement per call, passed as command-line words, and prints its result.
 * The shell and its Binding are static, so variables set in one call stay visible to later calls.
 * Each "import" call adds a line to imported, which is prepended to every later statement.
 */
package us.ixtaro.repl;

import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GroovyShell;
import groovy.lang.MissingPropertyException;

public class GroovyReplImpl {
  private static final Binding context = new Binding();
  private static final GroovyShell shell = new GroovyShell(context);
  private static final StringBuilder imported = new StringBuilder();

  public static void main(String[] args) {
    if (args.length == 0) {
      System.out.println("GroovyReplImpl: invoked with no statement");
      return;
    }
    // For example, args {"import","java.time.*"} adds "import java.time.*" and a newline, and
    // evaluates nothing.
    if (args[0].equals("import") && args.length == 2) {
      imported.append("import ").append(args[1]).append("\n");
      return;
    }
    StringBuilder sb = new StringBuilder(args[0]);
    if (args.length > 1) {
      for (int i = 1; i < args.length; i++) {
        sb.append(" ").append(args[i]);
      }
    }
    if (imported.length() > 0) {
      sb.insert(0, imported.toString());
    }
    try {
      Object result = shell.evaluate(sb.toString());
      if (result != null) {
        if (!(result instanceof Closure)) {
          System.out.println(result.toString());
        }
      }
    } catch (MissingPropertyException mpe) {
      System.out.println(new StringBuilder(args[0]).append(" not found").toString());
      mpe.printStackTrace();
    }
  }
}
