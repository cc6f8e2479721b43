/*
 * Tests Finnhub and YahooFinance against the ApiStub server, with both Preferences nodes cleared
 * before each test. Expected figures are built with the default locale's currency and number
 * formats rather than written as literal strings. The tests cover the API-key checks, single
 * quotes, portfolio entries stored as symbol=count, and the scheduled portfolio table with its
 * total worth and alert jobs for large moves. They also cover the market-status countdown in New
 * York time and Yahoo's index table.
 */
package us.ixtaro.quartz;

import static org.junit.jupiter.api.Assertions.*;

import java.text.NumberFormat;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cmdline.common.Configuration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;

import us.ixtaro.Capture;
import us.ixtaro.net.ApiStub;

class QuotesTest {

    static final Preferences finnhub = Preferences.userRoot().node(Finnhub.class.getName());
    static final Preferences yahoo = Preferences.userRoot().node(YahooFinance.class.getName());
    static final NumberFormat money = NumberFormat.getCurrencyInstance(), num = NumberFormat.getInstance();

    @BeforeAll
    static void server() throws Exception {
        ApiStub.start();
    }

    @BeforeEach
    void clear() throws Exception {
        finnhub.clear();
        yahoo.clear();
    }

    static String finnhub(String... args) {
        return Capture.out(() -> Finnhub.main(args));
    }

    @Test
    void finnhubQuotesAndRecordsHoldings() {
        // Without a stored Finnhub key, quoting is refused.
        assertTrue(finnhub("-q", "AAPL").startsWith("Finnhub API_KEY is required"));
        assertTrue(finnhub("-k", "FK").startsWith("Finnhub API_KEY set."));
        yahoo.put("api_key", "YK");
        String out = finnhub("-q", "AAPL", "-p", "MSFT=10");
        assertTrue(out.contains("Current: " + money.format(192.80)), out);
        assertTrue(out.contains("Change: " + money.format(2.80)), out);
        // Volume is shown in millions with two decimals.
        assertTrue(out.contains("Volume: " + String.format("%.2fM", 54.21)), out);
        assertTrue(out.contains("Finnhub: symbol: MSFT, owned: 10"), out);
        // Worth is count times price: 10 × 408.50 = 4085.00.
        assertTrue(out.contains("Worth: " + money.format(4085.00)), out);
        assertEquals("10", finnhub.get("MSFT", ""));
        // An entry with no =count part is refused.
        assertTrue(finnhub("-p", "MSFT").startsWith("Finnhub: Invalid portfolio entry"));
        // a count that is no number is refused and not stored
        assertTrue(finnhub("-p", "NVDA=ten").startsWith("Finnhub: Invalid portfolio entry"));
        assertNull(finnhub.get("NVDA", null));
        // -a takes symbol=percent and prints the alert line at once.
        assertEquals("ALERT: FinnHub NVDA had a price movement of 7.25%", finnhub("-a", "NVDA=7.25").trim());
    }

    @Test
    void portfolioTableTotalsWorthAndAlertsOnBigMoves() throws Exception {
        finnhub.put("api_key", "FK");
        yahoo.put("api_key", "YK");
        finnhub.put("MSFT", "10");
        finnhub.put("NVDA", "2");
        String out = finnhub("-s");
        assertTrue(out.contains("MSFT\t" + money.format(412.00)), out);
        // Total worth sums count × price over the holdings: 10 × 408.50 + 2 × 128.70 = 4342.40.
        assertTrue(out.contains("Total Worth: " + money.format(10 * 408.50 + 2 * 128.70)), out);
        // NVDA moved 7.25%, MSFT -0.85%
        Scheduler sched = Configuration.getScheduler();
        // An alert job exists for NVDA but not for MSFT. The NVDA job is deleted so it cannot fire
        // in later tests.
        assertTrue(sched.checkExists(JobKey.jobKey("alertJob_NVDA", "alertGroup")));
        assertFalse(sched.checkExists(JobKey.jobKey("alertJob_MSFT", "alertGroup")));
        sched.deleteJob(JobKey.jobKey("alertJob_NVDA", "alertGroup"));
    }

    @Test
    void marketStatusFollowsNewYorkHours() {
        // A default zone far from New York shows that the status is worked out in New York time,
        // not the JVM's zone. The original zone is restored in finally.
        TimeZone zone = TimeZone.getDefault();
        // far from New York, so that the two zones' dates differ for most of the day
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            String out = finnhub("-s");
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of("America/New_York"));
            DayOfWeek day = now.getDayOfWeek();
            LocalTime time = now.toLocalTime();
            // The expected branch is recomputed from New York's current time: a weekday strictly
            // between 9:30 and 16:00 counts down to the close.
            boolean weekday = day.getValue() <= 5;
            if (weekday && time.isAfter(LocalTime.of(9, 30)) && time.isBefore(LocalTime.of(16, 0))) {
                assertLeft(out, "open (..):(..):(..) until close", LocalTime.of(16, 0).toSecondOfDay() - time.toSecondOfDay());
            } else if (day.getValue() >= 6 || (day == DayOfWeek.FRIDAY && !time.isBefore(LocalTime.of(9, 30)))) {
                assertTrue(out.startsWith("Finnhub: the market is closed for the weekend"), out);
            } else {
                // Otherwise the countdown runs to the next 9:30, wrapping past midnight by 86400
                // seconds. At 17:00, for example, it is 34200 - 61200 + 86400 = 59400 seconds,
                // shown as 16:30:00.
                int toOpen = LocalTime.of(9, 30).toSecondOfDay() - time.toSecondOfDay();
                assertLeft(out, "closed (..):(..):(..) until open", toOpen > 0 ? toOpen : toOpen + 86400);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Reads the H:M:S groups shown after the status words and allows a difference of under 5
     * seconds, since the command and this check read the clock at different moments.
     */
    static void assertLeft(String out, String status, int seconds) {
        Matcher m = Pattern.compile("Finnhub: The market is " + status).matcher(out);
        assertTrue(m.find(), out);
        // Converts the three captured groups to seconds, for example 01:02:03 gives 3600 + 120 + 3
        // = 3723.
        int shown = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
        assertTrue(Math.abs(shown - seconds) < 5, out + " expected about " + seconds);
    }

    @Test
    void yahooPrintsTheIndexTable() {
        // Without a stored key, -s prints nothing.
        assertEquals("", Capture.out(() -> YahooFinance.main("-s")));
        assertEquals("Yahoo Finance API_KEY set.", Capture.out(() -> YahooFinance.main("-k", "YK")).trim());
        String out = Capture.out(() -> YahooFinance.main("-s"));
        // Rows are tab-separated: two plain numbers, the second followed by %, then a currency
        // value, a plain number and another currency value. The volatility row leaves the fourth
        // column empty.
        assertTrue(out.contains("Dow Jones Industrial\t" + num.format(170.65) + "\t" + num.format(0.438) + "%\t"
                + money.format(39120.75) + "\t" + num.format(312000000) + "\t" + money.format(38950.10)), out);
        assertTrue(out.contains("Yahoo Finance: CBOE Voltility Indices"), out);
        assertTrue(out.contains("Voltility Index\t" + num.format(-0.6) + "\t" + num.format(-4.27) + "%\t"
                + money.format(13.45) + "\t\t" + money.format(14.05)), out);
        // An unknown option is reported rather than ignored.
        assertTrue(Capture.out(() -> YahooFinance.main("-x")).startsWith("Unsupported parameter -x"));
    }
}
