/*
 * Copies one process stream to a PrintStream in 256-byte reads until end of stream, then reports
 * completion to its OutWaiter.
 */
package us.ixtaro.repl;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

class OutThread extends Thread {
  OutWaiter waiter;
  InputStream is;
  PrintStream out;

  OutThread(OutWaiter waiter, InputStream is, String name, PrintStream out) {
    this.waiter = waiter;
    this.is = is;
    this.out = out;
    setName(name);
  }

  public void run() {
    byte[] buffer = new byte[256];
    try {
      int outlen = is.read(buffer, 0, buffer.length);
      while (outlen > -1) {
        out.write(buffer, 0, outlen);
        outlen = is.read(buffer, 0, buffer.length);
      }
    } catch (IOException ioex) {
      ioex.printStackTrace();
    }
    // This runs even after an IOException, so the waiter's count still goes down.
    waiter.postComplete();
  }

}
