/*
 * Drives the AccuWeather command against the ApiStub server. Its Preferences node is cleared
 * before each test, so the stored location key, API key, call count and day all start empty. The
 * tests cover location search and reports, the stored API key showing up in request URLs, and a
 * one-run key or temporary location overriding the stored one. They also cover the daily call
 * budget kept in preferences and the scheduled -s mode, which picks its report and next start from
 * the remaining budget.
 */
package us.ixtaro.quartz;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.prefs.Preferences;

import org.cmdline.common.Configuration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;

import us.ixtaro.Capture;
import us.ixtaro.net.ApiStub;

class AccuWeatherTest {

    /**
     * The node AccuWeather keeps its settings in, keyed by its class name; the tests read and set
     * Key, apiCount and day there.
     */
    static final Preferences prefs = Preferences.userRoot().node(AccuWeather.class.getName());

    @BeforeAll
    static void server() throws Exception {
        // Must run before AccuWeather loads, since its service URL is read once when the class
        // loads.
        ApiStub.start();
    }

    @BeforeEach
    void clear() throws Exception {
        prefs.clear();
    }

    static String run(String... args) {
        return Capture.out(() -> AccuWeather.main(args));
    }

    @Test
    void searchStoresTheLastMatchThenReportsOnIt() {
        // With nothing stored, -c refuses to report until -l has set a location key.
        assertEquals("ERR AccuWeather A location key should be set", run("-c").trim());
        // -l searches by name and stores the last match's key, which later -c runs use.
        assertTrue(run("-l", "Oberlin").contains("AccuWeather: Location key 410002 set. Latitude 39.818: Longitude -100.528"));
        String out = run("-c", "-d", "5", "-h", "12");
        assertTrue(out.contains("AccuWeather: Sunny 18C\u00B0  64F\u00B0"), out);
        assertTrue(out.contains("AccuWeather: 5 Day Forecast"), out);
        // Splitting on "High: " gives one more piece than there are matches, so subtracting one
        // counts the five forecast days.
        assertEquals(5, out.split("High: ").length - 1, out);
        assertTrue(out.contains("\n| Windy and dry through the weekend\n"), out);
        // A numeric -l value is used as the key directly, and its one-day headline is printed
        // after a "| " prefix.
        assertTrue(run("-l", "410001", "-d", "1").contains("\n| Showers Tuesday| ; cooler Wednesday\n"));
        assertTrue(out.contains("AccuWeather: 12 Hour Forecast"), out);
        assertTrue(out.contains("Temperature: 66\u00B0F."), out);
    }

    @Test
    void requestsCarryTheStoredApiKey() {
        // a new profile, with no location stored yet, takes the key
        assertEquals("AccuWeather: API_KEY set.", run("-k", "MINE").trim());
        assertTrue(run("-l", "Cleveland").contains("apikey=MINE&q=Cleveland"));
        String out = run("-c", "-h", "1", "-d", "1", "-tl", "Cleveland");
        // This run makes four requests, and each one carries the stored key, never the built-in
        // API_KEY.
        assertEquals(4, out.split("apikey=MINE").length - 1, out);
        assertFalse(out.contains(AccuWeather.API_KEY), out);
    }

    @Test
    void aGivenKeyOrTemporaryLocationWinsOverTheStoredOne() {
        run("-l", "Oberlin");
        assertTrue(run("-l", "410003", "-c").contains("AccuWeather: Snow -2C\u00B0  28F\u00B0 Snow"));
        assertTrue(run("-tl", "Cleveland", "-c").contains("AccuWeather: Snow"));
        assertTrue(run("-c").contains("AccuWeather: Sunny"));
        // Neither the one-run key nor -tl replaced the stored location key.
        assertEquals("410002", prefs.get("Key", ""));
    }

    @Test
    void eachRunSpendsOneCallOfTheDailyBudget() {
        run("-l", "Oberlin");
        // apiCount holds the calls left for the day: a new day starts at 41 and this run spends
        // one, leaving 40.
        assertEquals(40, prefs.getInt("apiCount", 0));
        // a count of 0 stored today holds, as after a restart, though this JVM's count is 40
        prefs.putInt("apiCount", 0);
        assertEquals("ERR AccuWeather API count exceeded", run("-c").trim());
        prefs.putInt("apiCount", 1);
        assertTrue(run("-c").contains("AccuWeather: Sunny"));
        assertEquals(0, prefs.getInt("apiCount", -1));
        // Storing yesterday as the day makes the next run start a fresh budget, so after its one
        // call the count is back at 40.
        prefs.put("day", LocalDate.now().minusDays(1).toString());
        assertTrue(run("-c").contains("AccuWeather: Sunny"));
        assertEquals(40, prefs.getInt("apiCount", 0));
    }

    @Test
    void scheduledRunPicksItsReportAndSpacingFromTheBudget() throws Exception {
        run("-l", "Oberlin");
        prefs.putInt("apiCount", 38);
        // 37 left: 37 % 5 = 2 is the 1-day forecast, and over 30 left means 15 minutes
        assertTrue(run("-s").contains("AccuWeather: 1 Day Forecast"));
        // The run scheduled its next job, named after the remaining count of 37, in weatherGroup,
        // and that job repeats the same -s command.
        Scheduler sched = Configuration.getScheduler();
        JobKey job = JobKey.jobKey("weatherJob_37", "weatherGroup");
        assertEquals("us.ixtaro.quartz.AccuWeather -s", sched.getJobDetail(job).getJobDataMap().getString("Command"));
        long wait = sched.getTrigger(TriggerKey.triggerKey("weatherTrigger_37", "weatherGroup")).getStartTime().getTime()
                - System.currentTimeMillis();
        // The trigger starts 14 to 15 minutes ahead, allowing for the time the run took. The job
        // is then deleted so it cannot fire during later tests.
        assertTrue(wait > 14 * 60000 && wait <= 15 * 60000, "" + wait);
        sched.deleteJob(job);
    }
}
