/*
 * Evaluates one Rexx statement per call through a BSF engine loaded once when the class
 * initialises. The words of args are joined with spaces and passed to engine.apply, and a result
 * that is neither null nor a Closure is printed. If loading fails, the stack trace is printed and
 * engine stays null.
 */
package us.ixtaro.repl;

import groovy.lang.Closure;

import java.util.Vector;

import org.apache.bsf.BSFEngine;
import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

public class RexxReplImpl {
  private static final BSFManager mgr = new BSFManager();
  private static final BSFEngine engine;

  static {
    BSFEngine temp = null;
    try {
      temp = mgr.loadScriptingEngine("rexx");
    }
    catch (    BSFException bsfex) {
      bsfex.printStackTrace();
    }
    engine = temp;
  }

  public static void main(  String[] args){
    if (args.length == 0) {
      System.out.println("RexxReplImpl: invoked with no statement");
      return;
    }
    StringBuilder sb=new StringBuilder(args[0]);
    if (args.length > 1) {
      for (int i=1; i < args.length; i++) {
        sb.append(" ").append(args[i]);
      }
    }
    try {
      Object result=engine.apply("RexxReplImpl.java", 0, 0, sb.toString(), null, new Vector());
      if (result != null && !(result instanceof Closure)) {
        System.out.println(result.toString());
      }
    } catch (    Exception ex) {
      // Any failure during evaluation is reported as the first word followed by "not found", then
      // the stack trace.
      System.out.println(new StringBuilder(args[0]).append(" not found").toString());
      ex.printStackTrace();
    }
  }
}
