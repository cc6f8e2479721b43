/*
 * Loading this class builds a SwiftShell, which runs its interactive session immediately.
 */
package us.ixtaro.repl;

public class SwiftReplImpl {
  private static final SwiftShell shell = new SwiftShell();

  public static void main(  String... args){
  }

}
