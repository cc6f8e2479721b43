package us.ixtaro.net;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import us.ixtaro.Capture;

class DNSCheckTest {

    @Test
    void pingsTheNextSiteEachRun() {
        String first = Capture.out(() -> DNSCheck.main(new String[0]));
        String second = Capture.out(() -> DNSCheck.main(new String[0]));
        assertTrue(first.contains("www.google.com"), first);
        assertTrue(second.contains("www.apple.com"), second);
        // scheduled: nothing printed; without a "cannot resolve" answer DNS stays available
        assertEquals("", Capture.out(() -> DNSCheck.main(new String[]{"-s"})));
        assertEquals("true", System.getProperty("DNS.avail"));
    }
}
