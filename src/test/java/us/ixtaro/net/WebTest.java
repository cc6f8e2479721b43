/*
 * Tests the net package's web tools against local servers. Get runs against a one-page JDK
 * HttpServer on a free loopback port, RestClient against the server that ApiStub starts, and the
 * network check in Utils on a machine whose host names do not resolve. Output is captured with
 * Capture.out, and line separators are mapped back to \n where the text is compared.
 */
package us.ixtaro.net;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import us.ixtaro.Capture;

class WebTest {

    @Test
    void getPrintsOrSavesTextWithItsLineBreaks() throws Exception {
        String text = "line one\nline two\n";
        // Port 0 lets the system pick a free port, which is read back through getAddress. The
        // handler answers every path with the same text and takes the length from the string,
        // which equals the byte count only because the text is ASCII.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, text.length());
            ex.getResponseBody().write(text.getBytes());
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/notes.txt";
            Path dir = Files.createDirectories(Path.of("target", "get"));
            // Printed to the console, each line break becomes the platform separator, so it is
            // turned back into \n before comparing.
            assertEquals(text, Capture.out(() -> Get.main(new String[]{url})).replace(System.lineSeparator(), "\n"));
            // no length mismatch reported, and the file keeps the breaks
            assertEquals("", Capture.out(() -> Get.main(new String[]{url, "target/get/copy.txt"})));
            assertEquals(text, Files.readString(dir.resolve("copy.txt")));
            // When the second argument is a folder, the saved file is named after the URL's last
            // path segment, here notes.txt.
            Capture.out(() -> Get.main(new String[]{url, dir.toString()}));
            assertEquals(text, Files.readString(dir.resolve("notes.txt")));
            // a URL ending in "/" is named after its last folder, or its host
            assertEquals("", Capture.out(() -> Get.main(new String[]{url.replace("notes.txt", "docs/"), dir.toString()})));
            assertEquals(text, Files.readString(dir.resolve("docs")));
            // With an empty path the host name is used, giving target/get/127.0.0.1.
            Capture.out(() -> Get.main(new String[]{url.replace("notes.txt", ""), dir.toString()}));
            assertEquals(text, Files.readString(dir.resolve("127.0.0.1")));
            assertEquals("nope is not a valid URL", Capture.out(() -> Get.main(new String[]{"nope"})).trim());
        } finally {
            // stop(0) shuts down without waiting, and doing it in finally frees the port even when
            // an assertion failed.
            server.stop(0);
        }
    }

    @Test
    void restClientPrintsAndParses() throws Exception {
        // Every caller gets the same base URL from ApiStub.start, which starts the server only on
        // its first call.
        String search = ApiStub.start() + "/locations/v1/cities/search/?apikey=k&q=oberlin";
        assertTrue(Capture.out(() -> RestClient.main(new String[]{search})).contains("\"Key\":\"410002\""));
        // Element 1 of the search result array is the one with key 410002.
        assertEquals("410002", RestClient.jsonArrayConnect(search).getJSONObject(1).getString("Key"));
        String yql = ApiStub.start() + "/v1/public/yql?q=select+*+from+geo.places";
        // With format=json the answer is an object whose query.count is 3; without it, xmlConnect
        // gets an XML document.
        assertEquals(3, RestClient.jsonConnect(yql + "&format=json").getJSONObject("query").getInt("count"));
        assertTrue(RestClient.xmlConnect(yql, false).startsWith("<?xml"));
        // an object where an array is wanted, and the other way round
        Capture.out(() -> {
            assertThrows(IllegalStateException.class, () -> RestClient.jsonArrayConnect(yql + "&format=json"));
            assertThrows(IllegalStateException.class, () -> RestClient.jsonConnect(search));
            // no answer at all
            assertThrows(IllegalStateException.class, () -> RestClient.jsonArrayConnect("http://127.0.0.1:1/"));
            assertThrows(IllegalStateException.class, () -> RestClient.jsonConnect("http://127.0.0.1:1/"));
        });
    }

    @Test
    void networkCheckAnswersWithoutNameResolution() throws Exception {
        // the hosts file gives this host 127.0.0.2 and leaves www.google.com unresolved
        assertTrue(Utils.isNetwork());
        // check2 is private, so it is reached by reflection; it must return false rather than
        // throw when names do not resolve.
        Method check2 = Utils.class.getDeclaredMethod("check2");
        check2.setAccessible(true);
        Capture.out(() -> assertDoesNotThrow(() -> assertEquals(false, check2.invoke(null))));
    }
}
