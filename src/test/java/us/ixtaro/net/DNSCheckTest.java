/*
 * Runs DNSCheck twice to see it move through its list of sites between calls. It then starts the
 * scheduled -s mode on a background thread and waits for the warning dialog that mode shows when
 * no site resolves.
 */
package us.ixtaro.net;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import us.ixtaro.Capture;

class DNSCheckTest {

    @Test
    void pingsTheNextSiteEachRun() throws Exception {
        // The two plain runs name different sites, so the choice advances from one call to the
        // next within this JVM.
        String first = Capture.out(() -> DNSCheck.main(new String[0]));
        String second = Capture.out(() -> DNSCheck.main(new String[0]));
        assertTrue(first.contains("www.google.com"), first);
        assertTrue(second.contains("www.apple.com"), second);
        // scheduled: no site's name resolves on this machine (Linux ping: "Name or service not
        // known"), so a dialog tells the user and DNS counts as unavailable
        Thread run = new Thread(() -> DNSCheck.main(new String[]{"-s"}));
        run.start();
        JDialog dialog = null;
        // Polls the open windows every 100 ms for about ten seconds. Disposing the dialog lets run
        // finish before DNS.avail is read, and join waits at most five seconds for that.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    dialog = (JDialog) w;
        }
        assertNotNull(dialog, first);
        assertEquals("The Domain Name Servers appear to be unavailable",
                ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
        dialog.dispose();
        run.join(5000);
        assertEquals("false", System.getProperty("DNS.avail"));
    }
}
