/*
 * Parses a cron-style command line and schedules it with Quartz. The arguments are an optional
 * "-i" (save) and "-tz <zone>" in either order, six cron fields, an optional year, and then the
 * command words. The fields form the cron expression of a trigger, and the quoted command words
 * are stored in the job data under CronCmdRunJob.COMMAND. The job and trigger are then scheduled
 * in "cronGroup" and, with -i, also passed to JobSchedulingData.save. Argument errors print a
 * message and return before anything is scheduled.
 */
package us.ixtaro.quartz;

import java.io.PrintStream;
import java.util.TimeZone;

import org.cmdline.common.Configuration;
import org.cmdline.psuedoGestalt.CommandShell;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

import us.ixtaro.osx.LogOut;
import us.ixtaro.quartz.xml.JobSchedulingData;

public class CronCommand {

    /**
     * Second target for stack traces from main: the LogOut instance on Mac OS X, otherwise
     * standard output.
     */
    private static PrintStream syslog;
    private static int ctr = 0;

    static {
        if (System.getProperty("os.name").equals("Mac OS X")) {
            syslog = LogOut.getInstance();
        } else {
            syslog = System.out;
        }
    }

    public static void main(String[] args) {

        try {
            String tz = null;
            Scheduler sched = Configuration.getScheduler();
            boolean save = false;

            StringBuilder sb = new StringBuilder();

            int idx = 0;

            // Six arguments are enough to read args[1] and args[2] while the options are parsed;
            // the full count is checked once the options are known.
            if (args.length < 6) {
                Configuration.getOut().println("CronCommand: missing or invalid arguments");
                return;
            }

            // Either order consumes the same count: "-i -tz UTC" and "-tz UTC -i" both leave idx
            // at 3, "-i" alone leaves it at 1, and "-tz UTC" alone at 2.
            if (args[0].equals("-i") || args[0].equals("-tz")) {

                if (args[0].equals("-i")) {
                    save = true;
                    idx++;
                    if (args[1].equals("-tz")) {
                        tz = args[2];
                        idx += 2;
                    }
                } else if (args[0].equals("-tz")) {
                    tz = args[1];
                    idx += 2;
                    if (args[idx].equals("-i")) {
                        save = true;
                        idx++;
                    }
                }
            }

            // Six cron fields and a command must follow the options.
            if (args.length < idx + 7) {
                Configuration.getOut().println("CronCommand: missing or invalid arguments");
                return;
            }

            // cron schedule;
            sb.append(args[idx]);
            // The six fields are joined with single spaces, e.g. "0 30 9 ? * MON-FRI".
            for (int i = 1; i < 6; i++) {
                sb.append(" ").append(args[idx + i]);
            }

            int year = -1;
            idx += 6;

            // optional year field
            try {
                // A whole number right after the fields is taken as the year and appended as a
                // seventh field. Anything else throws NumberFormatException and is left as the
                // first command word, so idx does not move.
                year = Integer.valueOf(args[idx]);
                if (year < 1970 || year > 2099) {
                    Configuration.getOut().println(new StringBuilder("CronCommand: invalid year parameter - ").append(year).toString());
                    return;
                }
                sb.append(" ").append(args[idx]);
                idx++;
            } catch (NumberFormatException ex) {
            }
            // Needed because a year consumes the argument that the earlier count check reserved
            // for the command.
            if (idx >= args.length) {
                Configuration.getOut().println("CronCommand: missing or invalid arguments");
                return;
            }

            String cronSched = sb.toString();
        	ctr++;
        	String num = Integer.valueOf(ctr).toString();
            // Names carry the counter and the first command word, e.g. cronJob_1_backup.sh; the
            // counter starts at 0 in each JVM.
            String jobID = new StringBuilder("cronJob_").append(num).append("_").append(args[idx]).toString();
            String triggerID = new StringBuilder("cronTrigger_").append(num).append("_").append(args[idx]).toString();
            JobDetail cronJob = JobBuilder.newJob(CronCmdRunJob.class)
                    .withIdentity(jobID, "cronGroup")
                    .build();

            Trigger trigger = null;

            // An unknown zone ID gives GMT from TimeZone.getTimeZone. An invalid cron expression
            // makes cronSchedule throw, which ends main in the outer catch.
            if (tz != null) {
                trigger = TriggerBuilder.newTrigger()
                        .withIdentity(triggerID, "cronGroup")
                        .withSchedule(CronScheduleBuilder.cronSchedule(cronSched).inTimeZone(TimeZone.getTimeZone(tz)))
                        .forJob(jobID, "cronGroup")
                        .build();
            } else {
                trigger = TriggerBuilder.newTrigger()
                        .withIdentity(triggerID, "cronGroup")
                        .withSchedule(CronScheduleBuilder.cronSchedule(cronSched))
                        .forJob(jobID, "cronGroup")
                        .build();
            }

            // The builder is reused here. Every argument from the first command word on is joined
            // with single spaces to form the command, a word holding a space in double quotes.
            sb.setLength(0);

            // The argument check above guarantees at least one command word here.
            if (idx < args.length) {
                sb.append(CommandShell.quote(args[idx]));
                idx++;
            }
            for (; idx < args.length; idx++) {
                sb.append(" ").append(CommandShell.quote(args[idx]));
            }
            String command = sb.toString();

            // CronCmdRunJob reads this key when the trigger fires.
            cronJob.getJobDataMap().put(CronCmdRunJob.COMMAND, command);

            // A failed scheduleJob is only printed, so with -i the job and trigger are still
            // saved.
            try {
                sched.scheduleJob(cronJob, trigger);
            } catch (SchedulerException scex) {
                scex.printStackTrace();
            } catch (Throwable tossed) {
                tossed.printStackTrace();
            }

            if (save) {
                JobSchedulingData.save(cronJob, trigger);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Printed to standard error and again to syslog.
            ex.printStackTrace(syslog);
        }

    }

}
