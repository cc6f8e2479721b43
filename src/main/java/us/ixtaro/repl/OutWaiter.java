/*
 * Starts one copying thread for a process's standard output and one for its standard error, and
 * lets a caller block in rtwait until both have finished.
 */
package us.ixtaro.repl;

import java.io.PrintStream;

class OutWaiter {
  int incomplete = 2;

  OutWaiter(Process proc, PrintStream out) {
    new OutThread(this, proc.getInputStream(), "RxOutThread", out).start();
    new OutThread(this, proc.getErrorStream(), "RxErrThread", out).start();
  }

  synchronized void postComplete() {
    incomplete--;
    if (incomplete == 0) {
      notifyAll();
    }
  }

  public synchronized void rtwait() throws InterruptedException {
    if (incomplete > 0) {
      super.wait();
    }
  }
}
