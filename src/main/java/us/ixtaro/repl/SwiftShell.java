/*
 * Relays console input to a child process started from procArgs, and relays the child's output
 * back to System.out. The constructor does all the work: it starts the process and lets OutWaiter
 * copy the child's standard output and error. It then forwards each keyboard line until end of
 * input or ":ex".
 */
package us.ixtaro.repl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

class SwiftShell {
  private String[] procArgs={"swift","-Djava.awt.headless=true","us.ixtaro.repl.SwiftProcess"};
  private Process proc=null;
  private OutWaiter waiter=null;
  private PrintStream procout;

  public void main(  String... args){
  }

  SwiftShell(){
    try {
      proc=new ProcessBuilder(procArgs).start();
      waiter=new OutWaiter(proc,System.out);
      BufferedReader kb=new BufferedReader(new InputStreamReader(System.in));
      procout=new PrintStream(proc.getOutputStream());
      while (true) {
        String line=kb.readLine();
        if (line == null || line.equals(":ex")) {
          // End the process's input and let its last answers arrive before returning.
          procout.close();
          waiter.rtwait();
          break;
        }
        procout.println(line);
        // Flushing after each line lets the child see it at once.
        proc.getOutputStream().flush();
      }
    } catch (    IOException | InterruptedException ioex) {
      ioex.printStackTrace();
    }
  }

  public static void eval(  String s){
  }

}
