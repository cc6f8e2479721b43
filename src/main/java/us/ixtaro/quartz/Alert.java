/*
 * Schedules a repeating text alert through the shared Quartz scheduler and prints it when that job
 * runs this class again. main either prints an ALERT line at once (-o), or parses -r and -i, takes
 * the last argument as the message, and builds a job and trigger whose command re-runs this class
 * with -o and the message. style() marks ALERT and ERR lines when they are displayed. AccuWeather
 * also calls main to raise its own alerts.
 */
package us.ixtaro.quartz;

import java.awt.Color;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.common.Configuration;
import org.cmdline.widgets.impl.StyledInterface;
import org.quartz.DateBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;

public class Alert implements StyledInterface {
	/**
	 * Counts scheduling calls in this JVM to give each job and trigger a distinct name; the first
	 * call yields alertJob_1.
	 */
	private static int ctr = 0;

	/**
	 * Schedule a repeating alert.
	 * The scheduled job runs this class again with -o, which does
	 * nothing more than write the message to stdout prefixed with ALERT.
	 * <p>Cron Scheduler
	 * Example: <br>
	 *      java -cp .:lib/*:cclock.jar \ <br>
	 *          us.ixtaro.quartz.Alert -r 20 -i 4 \"Jingle all the way\"
	 * 
	 * @param -r repeats
	 * @param -i = interval in minutes
	 * @param -o Message
	 */
	public static void main(String ... args) {
		int repeats = 3;
		int intervalMinutes = 4;
		
		// -o prints immediately, with each later argument appended after a space, so -o wake up
		// prints ALERT followed by two spaces and wake up.
		if (args.length > 0 && args[0].equals("-o")) {
			StringBuilder sb = new StringBuilder("ALERT ");
			if (args.length > 1) {
				for (int i=1; i<args.length; i++) {
					sb.append(" ").append(args[i]);
				}
			}
			System.out.println(sb);
			return;
		}
		
		ctr++;
		
		try {
			if (args.length > 1) {
				int idx = 0;
				// Options come in pairs and the loop stops before the last argument, which is kept
				// as the message; any other token in an option position ends the run. With -r 20
				// -i 4 msg, idx ends at 4 and args[4] is the message.
				while (idx < args.length-1) {
					if (args[idx].equals("-r")) {
						try {
							repeats = Integer.parseInt(args[idx+1]);
							idx++;
							idx++;
						} catch (NumberFormatException nfe) {
							System.out.println("ERR Alert: Invalid repeats parameter " 
									+ args[idx+1]);
							return;
						}
					} else if (args[idx].equals("-i")) {
						try {
							intervalMinutes = Integer.parseInt(args[idx+1]);
							idx++;
							idx++;
						} catch (NumberFormatException nfe) {
							System.out.println("ERR Alert: Invalid interval in minutes "
									+ args[idx+1]);
							return;
						}
					} else {
						System.out.println("ERR Alert - Missing or invalid arguments");
						return;
					}
				}

				// With only option pairs, such as -r 20, idx reaches the array length and no
				// message is left.
				if (idx >= args.length) {
					System.out.println("ERR Alert: Missing alert message");
					return;
				}

				String num = Integer.valueOf(ctr).toString();
				Scheduler sched = Configuration.getScheduler();
				
				String jobID = "alertJob_" + num;
				String triggerID = "alertTrigger_" + num;
				
				JobDetail cronJob = JobBuilder.newJob(CronCmdRunJob.class)
				        .withIdentity(jobID, "alertGroup")
				        .build();

				// Quartz fires once thirty seconds from now and then repeats the given number of
				// times, so -r 20 -i 4 gives 21 firings four minutes apart; the defaults are 3
				// repeats every 4 minutes.
				SimpleTrigger trigger = (SimpleTrigger)
						TriggerBuilder.newTrigger()
				        .withIdentity(triggerID, "alertGroup")
				        .withSchedule(SimpleScheduleBuilder.simpleSchedule()
				                .withIntervalInMinutes(intervalMinutes)
				                .withRepeatCount(repeats))
				        .startAt(DateBuilder.futureDate(30, DateBuilder.IntervalUnit.SECOND))
				        .forJob(jobID, "alertGroup")
				        .build();
				// The job's command re-runs this class with -o and the message, so that run prints
				// the alert instead of scheduling again.
				StringBuilder command  = new StringBuilder("us.ixtaro.quartz.Alert");
				command.append(" -o ");
				// pass the message as the -o option
				command.append(args[idx]);
				cronJob.getJobDataMap().put(CronCmdRunJob.COMMAND, command.toString());
				sched.scheduleJob(cronJob, trigger);
				
			} else {
				System.out.println("ERR Alert - Missing or invalid arguments");
				return;
			}
		} catch (SchedulerException scex) {
			scex.printStackTrace();
		} catch (Throwable tossed) {
			tossed.printStackTrace();
		}
	}

	@Override public String getStyleName() { return null; }

	/**
	 * The whole line gets blue text. An ALERT line's first five characters get a red background,
	 * and an ERR line gets a red background on ERR and red text on the five characters after the
	 * following space.
	 */
	@Override
	public boolean style(String text, DefaultStyledDocument doc, int start) {
		doc.setCharacterAttributes(start, text.length(), textStyle, false);
		if (text.startsWith("ALERT")) {
			doc.setCharacterAttributes(start, 5, redBkgndStyle, false);
		} else if (text.startsWith("ERR")) {
			doc.setCharacterAttributes(start, 3, redBkgndStyle, false);
			doc.setCharacterAttributes(start+4, 5,redTextStyle, false);
		}
		return true;
	}
	
	private final static StyleContext sc = new StyleContext();
	private final static Style textStyle = sc.addStyle("textStyle", null);
	private final static Style redBkgndStyle = sc.addStyle("redBkgndStyle", null);
	private final static Style redTextStyle = sc.addStyle("redTextStyle", null);
	
	static {
		textStyle.addAttribute(StyleConstants.Foreground, Color.blue);
		redBkgndStyle.addAttribute(StyleConstants.Background, Color.red);
		redTextStyle.addAttribute(StyleConstants.Foreground, Color.red);
	}
}
