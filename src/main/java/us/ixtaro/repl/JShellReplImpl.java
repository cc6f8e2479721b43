/*
 * Runs Java snippets through one JShell instance kept for the life of the class, so declarations
 * and imports persist across calls. Besides plain snippets it handles "/imports", "/vars" and
 * "/env -class-path <path>". Anything else is joined with spaces and evaluated, then the
 * diagnostics, exception and value of each resulting event are printed.
 */
package us.ixtaro.repl;

import java.util.List;

import jdk.jshell.JShell;
import jdk.jshell.SnippetEvent;

import org.cmdline.CommandParser;

public class JShellReplImpl {
  private static final JShell shell = JShell.create();

  public static void main(String[] args) {
    if (args.length == 0) {
      System.out.println("JShellReplImpl: invoked with no statement");
      return;
    }
    if (args[0].equals("/imports")) {
      shell.imports().forEach(snippet -> System.out.println(snippet.fullname()));
      return;
    }
    if (args[0].equals("/vars")) {
      shell.variables().forEach(snippet -> {
        System.out.println(new StringBuilder(snippet.typeName()).append(" ").append(snippet.name()).append(" = ")
            .append(shell.varValue(snippet)).toString());
      });
      return;
    }
    StringBuilder sb = new StringBuilder(args[0]);
    if (args.length > 1) {
      for (int i = 1; i < args.length; i++) {
        sb.append(" ").append(args[i]);
      }
    }
    // The path is the third word, as in "/env -class-path dir", and is passed through
    // CommandParser.varparse before being added.
    if (sb.indexOf("/env -class-path") == 0) {
      String path = CommandParser.varparse(args[2], null, null);
      System.out.println(new StringBuilder("jshell adding path ").append(path).toString());
      shell.addToClasspath(path);
      return;
    }
    // A missing trailing semicolon is added, so "1 + 2" is evaluated as "1 + 2;".
    if (sb.charAt(sb.length() - 1) != ';') {
      sb.append(";");
    }
    try {
      List<SnippetEvent> result = shell.eval(sb.toString());
      for (SnippetEvent evt: result) {
        // A snippet that does not compile prints its errors, and one that throws prints the
        // exception.
        shell.diagnostics(evt.snippet()).forEach(diag -> System.out.println(diag.getMessage(null)));
        if (evt.exception() != null) {
          System.out.println(evt.exception());
        }
        // The first event without a value ends the output for any remaining events.
        if (evt.value() == null) {
          return;
        }
        evt.value().lines().limit(5).forEach(System.out::println);
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

}
