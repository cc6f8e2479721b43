/*
 * Tests the Quartz-based commands through the shared scheduler from Configuration.getScheduler.
 * The cases are Alert and its repeat options, CronCommand's argument handling, Sched's job
 * listing, CronCmdRunJob running a stored command when its trigger fires, and the start path
 * through LoaderLaunchStub. That start path writes the Quartz settings and job file into the
 * user's dot-folder. Jobs are looked up by group and name suffix, because the commands build names
 * with a varying prefix, and some tests delete their jobs afterwards.
 */
package us.ixtaro.quartz;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.cmdline.common.Configuration;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.GroupMatcher;

import us.ixtaro.Capture;
import us.ixtaro.hp.common.LoaderLaunchStub;

class SchedulingTest {

    static Scheduler sched() {
        return Configuration.getScheduler();
    }

    /** The job of the group whose name ends with the suffix. */
    static JobKey job(String group, String suffix) throws Exception {
        // orElseThrow makes a missing job fail the test with NoSuchElementException; when several
        // jobs match, the first one found is used.
        return sched().getJobKeys(GroupMatcher.jobGroupEquals(group)).stream()
                .filter(k -> k.getName().endsWith(suffix)).findFirst().orElseThrow();
    }

    @Test
    void alertSchedulesItsMessage() throws Exception {
        // -o prints the alert at once, with the words after it joined by spaces.
        assertEquals("ALERT  Tea is ready" + System.lineSeparator(),
                Capture.out(() -> Alert.main("-o", "Tea", "is", "ready")));
        // Keys are compared before and after, because other runs may leave jobs in alertGroup;
        // exactly one must be new.
        Set<JobKey> before = sched().getJobKeys(GroupMatcher.jobGroupEquals("alertGroup"));
        Capture.out(() -> Alert.main("-r", "2", "-i", "7", "Tea is ready"));
        Set<JobKey> keys = new HashSet<>(sched().getJobKeys(GroupMatcher.jobGroupEquals("alertGroup")));
        keys.removeAll(before);
        assertEquals(1, keys.size());
        JobKey key = keys.iterator().next();
        // The scheduled job stores the message as an -o command to run later.
        assertEquals("us.ixtaro.quartz.Alert -o Tea is ready", sched().getJobDetail(key).getJobDataMap().getString("Command"));
        SimpleTrigger trigger = (SimpleTrigger) sched().getTriggersOfJob(key).get(0);
        // -r 2 gives two repeats and -i 7 a seven-minute interval, held in milliseconds. The first
        // firing lies more than 20 seconds ahead.
        assertEquals(2, trigger.getRepeatCount());
        assertEquals(7 * 60000L, trigger.getRepeatInterval());
        assertTrue(trigger.getStartTime().after(new Date(System.currentTimeMillis() + 20000)));
    }

    @Test
    void alertArgumentErrors() {
        assertTrue(Capture.out(() -> Alert.main("-r", "x", "m")).startsWith("ERR Alert: Invalid repeats parameter x"));
        assertTrue(Capture.out(() -> Alert.main("-i", "y", "m")).startsWith("ERR Alert: Invalid interval in minutes y"));
        assertTrue(Capture.out(() -> Alert.main("-r", "5", "-i", "5")).startsWith("ERR Alert: Missing alert message"));
        assertTrue(Capture.out(() -> Alert.main("message")).startsWith("ERR Alert - Missing or invalid arguments"));
        // Two bare words must be refused; the timeout fails the test if the command blocks
        // instead.
        String out = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> Capture.out(() -> Alert.main("hello", "world")));
        assertTrue(out.startsWith("ERR Alert - Missing or invalid arguments"), out);
    }

    @Test
    void consoleAlertGetsTheScheduler() throws Exception {
        // Calling main must leave the shared scheduler started.
        ConsoleAlert.main();
        assertTrue(sched().isStarted());
    }

    @Test
    void cronCommandOptions() throws Exception {
        // -tz sets the trigger's zone, and the seven fields, year included, become the cron
        // expression. The rest is the command, and an argument containing a space is stored in
        // quotes.
        Capture.out(() -> CronCommand.main(new String[]{"-tz", "Asia/Tokyo", "0", "30", "9", "*", "*", "?", "2099", "tzcheck", "-a", "b c"}));
        JobKey key = job("cronGroup", "_tzcheck");
        assertEquals("tzcheck -a \"b c\"", sched().getJobDetail(key).getJobDataMap().getString("Command"));
        CronTrigger trigger = (CronTrigger) sched().getTriggersOfJob(key).get(0);
        assertEquals("0 30 9 * * ? 2099", trigger.getCronExpression());
        assertEquals("Asia/Tokyo", trigger.getTimeZone().getID());
        // 1960 is refused as the year field.
        assertEquals("CronCommand: invalid year parameter - 1960" + System.lineSeparator(),
                Capture.out(() -> CronCommand.main(new String[]{"0", "0", "12", "*", "*", "?", "1960", "ls"})));
        assertEquals("CronCommand: missing or invalid arguments" + System.lineSeparator(),
                Capture.out(() -> CronCommand.main(new String[]{"0", "0", "12"})));
        // six fields (after the options, and a year) with no command
        for (String[] args : new String[][]{{"0", "0", "12", "*", "*", "?"}, {"-i", "0", "0", "12", "*", "?"}, {"0", "0", "12", "*", "*", "?", "2099"}})
            assertEquals("CronCommand: missing or invalid arguments" + System.lineSeparator(), Capture.out(() -> CronCommand.main(args)));
    }

    @Test
    void schedListsAStoredJobWithNoTrigger() throws Exception {
        JobKey idle = JobKey.jobKey("idle", "a-idleGroup");
        // A durable job may be stored with no trigger, and Sched must list it with null where the
        // trigger would be, instead of failing.
        sched().addJob(JobBuilder.newJob(CronCmdRunJob.class).withIdentity(idle).storeDurably().build(), false);
        try {
            String listed = Capture.out(() -> Sched.main());
            assertTrue(listed.contains("[jobName] : idle [jobGroup] : a-idleGroup - null"), listed);
            assertFalse(listed.contains("Exception"), listed);
        } finally {
            sched().deleteJob(idle);
        }
    }

    @Test
    void storedCommandRunsWhenTheJobFires() throws Exception {
        // The COMMAND entry holds a class name and its arguments, which the job runs when it
        // fires.
        JobDetail job = JobBuilder.newJob(CronCmdRunJob.class).withIdentity("runNow", "testGroup")
                .usingJobData(CronCmdRunJob.COMMAND, "us.ixtaro.quartz.Alert -o fired").build();
        String out = Capture.out(() -> {
            try {
                sched().scheduleJob(job, TriggerBuilder.newTrigger().startNow().build());
                // A non-durable job with a one-shot trigger is removed after it fires. The loop
                // waits up to ten seconds for that, then waits a little longer for the output.
                for (int i = 0; i < 100 && sched().checkExists(job.getKey()); i++)
                    Thread.sleep(100);
                Thread.sleep(200);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        assertTrue(out.contains("ALERT  fired"), out);
    }

    @Test
    void startWritesFilesAndSavedJobsComeBackAfterRestart() throws Exception {
        // Deleting both files and clearing org.quartz.properties makes the start write them anew.
        Path user = Paths.get(System.getProperty("user.home"), ".HalfPipe");
        Files.deleteIfExists(user.resolve("quartz.properties"));
        Files.deleteIfExists(user.resolve("quartz_data.xml"));
        System.clearProperty("org.quartz.properties");
        // main.class names the command LoaderLaunchStub starts, and the six cron fields schedule
        // ls -l at 12:00 every day.
        System.setProperty("main.class", "us.ixtaro.quartz.CronCommand");
        try {
            Capture.out(() -> LoaderLaunchStub.main(new String[]{"-i", "0", "0", "12", "*", "*", "?", "ls", "-l"}));
        } finally {
            System.clearProperty("main.class");
        }
        assertEquals(user.resolve("quartz.properties").toString(), System.getProperty("org.quartz.properties"));
        // The written properties point the job initializer at quartz_data.xml, which holds the
        // saved command and cron expression.
        assertTrue(Files.readString(user.resolve("quartz.properties")).contains("jobInitializer.fileNames=" + user.resolve("quartz_data.xml")));
        String saved = Files.readString(user.resolve("quartz_data.xml"));
        assertTrue(saved.contains("<value>ls -l</value>") && saved.contains("<cron-expression>0 0 12 * * ?</cron-expression>"), saved);

        // After shutdown, Sched must list the cron job again and the scheduler must return its
        // command, so the job came back from the saved file.
        Configuration.getScheduler().shutdown();
        String listed = Capture.out(() -> Sched.main());
        assertTrue(listed.matches("(?s).*\\[jobName\\] : cronJob_\\d+_ls \\[jobGroup\\] : cronGroup - .*"), listed);
        assertEquals("ls -l", Configuration.getScheduler().getJobDetail(job("cronGroup", "_ls")).getJobDataMap().getString("Command"));
    }
}
