/*
 * Command-line stock quote tool that can also colour its own output lines in a styled document.
 * main first works out in New York time whether the NYSE is open and how long until it opens or
 * closes, then walks its options. -k stores the API key in user Preferences, -p stores a share
 * count for a symbol and quotes it, -q quotes one symbol, -s prints market status, one
 * tab-separated row per stored symbol and the total worth, and -a prints an alert line. Each quote
 * comes from running curl on the quote URL and parsing the JSON reply, with volume from
 * YahooFinance. A table row whose percent change exceeds 5 schedules a repeating Quartz job that
 * runs this class with -a.
 */
package us.ixtaro.quartz;

import java.awt.Color;
import java.io.InputStream;
import java.text.NumberFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.common.Configuration;
import org.cmdline.widgets.impl.StyledInterface;
import org.json.JSONObject;
import org.quartz.DateBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;

import us.ixtaro.net.Utils;

public class Finnhub implements StyledInterface {

    /**
     * One node per class name, holding "api_key" and, for each symbol, its share count as typed;
     * -s treats every key but "api_key" as a symbol.
     */
    private static Preferences prefs;

    private static final double MILLION = 1000000.0;
    /**
     * The symbol is appended right after "symbol=", then token and the key; the system property
     * finnhub.url replaces this base.
     */
    private static final String url = System.getProperty("finnhub.url", "https://finnhub.io/api/v1/quote?symbol=");
    private static final String token = "&token=";
    private static final NumberFormat currFmt = NumberFormat.getCurrencyInstance();
    private static final NumberFormat vfmt = NumberFormat.getInstance();
    private static final Color equityColor = new Color(0x8132A8);

    /**
     * Styles shared by style(); the static block below sets their colours when the class loads.
     */
    private static final StyleContext sc = new StyleContext();
    private static final Style headerLabel = sc.addStyle("headerLabel", null);
    private static final Style textStyle = sc.addStyle("textStyle", null);
    private static final Style equityStyle = sc.addStyle("equityStyle", null);
    private static final Style alertStyle = sc.addStyle("alertStyle", null);
    private static final Style greenStyle = sc.addStyle("greenStyle", null);
    private static final Style totalLabel = sc.addStyle("totalLabel", null);

    private static final LocalTime nyseOpenTime = LocalTime.parse("09:30");
    private static final LocalTime nyseCloseTime = LocalTime.parse("16:00");
    /**
     * Sum of share count times current price over the -s table rows; main resets it so each run
     * starts from zero.
     */
    private static double totalWorth = 0.0;

    static {
        headerLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        headerLabel.addAttribute(StyleConstants.Background, Color.yellow);
        textStyle.addAttribute(StyleConstants.Foreground, Color.blue);
        equityStyle.addAttribute(StyleConstants.Foreground, equityColor);
        alertStyle.addAttribute(StyleConstants.Foreground, Color.blue);
        alertStyle.addAttribute(StyleConstants.Background, Color.red);
        greenStyle.addAttribute(StyleConstants.Foreground, Color.blue);
        greenStyle.addAttribute(StyleConstants.Background, Color.green);
        totalLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        totalLabel.addAttribute(StyleConstants.Background, Color.green);
    }

    public static void main(String[] args) {

        String API_KEY = null;
        
        String toMarketOpen = null;
        String toMarketClose = null;

        boolean isOpen = false;
        totalWorth = 0.0;

	// The day checks and the open and close comparison all use New York time.
	LocalDateTime nyNow = LocalDateTime.now(ZoneId.of("America/New_York"));
	DayOfWeek weekDay = nyNow.getDayOfWeek();
	boolean isWeekend = checkWeekEnd(nyNow.toLocalDate());

        LocalTime nyTime = nyNow.toLocalTime();

        // Both bounds are strict, so the exact opening and closing instants count as closed. At
        // 15:00 on a weekday this gives 3600 s to the close, shown as 01:00:00.
        if (nyTime.isAfter(nyseOpenTime) && nyTime.isBefore(nyseCloseTime) && !isWeekend) {
            isOpen = true;
            toMarketClose = toElapsed(nyTime.until(nyseCloseTime, ChronoUnit.SECONDS));
        } else if (nyTime.isBefore(nyseOpenTime)) {
            if ( isWeekend) {
                toMarketOpen = "N/A";
            } else {
                toMarketOpen = toElapsed(nyTime.until(nyseOpenTime, ChronoUnit.SECONDS));
            }
        } else if (weekDay.equals(DayOfWeek.FRIDAY) || isWeekend) {
            toMarketOpen = "N/A";
        } else {
            // In the evening this counts the seconds to midnight plus the seconds from midnight to
            // 9:30. For example, at 20:00 that is 14400 + 34200 = 48600 s, shown as 13:30:00.
            toMarketOpen = toElapsed(nyTime.until(LocalTime.parse("23:59:59"), ChronoUnit.SECONDS) + 1 + nyseOpenTime.toSecondOfDay());
        }

        prefs = Preferences.userRoot().node(Finnhub.class.getName());

        try {

            if (args.length > 0) {

                int idx = 0;

                // Every option but -k needs the stored key; -s may go on without one, and its
                // requests then carry "N/A" as the token. When args[0] is -k the key is never
                // read, since -k returns at once.
                if (!args[0].equals("-k")) {
                    API_KEY = prefs.get("api_key", "N/A");

                    if (API_KEY.equals("N/A") && !args[0].equals("-s")) {
                        System.out.println("Finnhub API_KEY is required. Please use -k to set it first");
                        return;
                    }
                }

                // Each option handler either advances idx past the arguments it used or returns,
                // so options run left to right until one returns; -k and -a always return.
                while (idx < args.length) {

                    if (args[idx].equals("-k")) {
                        if (args.length > idx + 1) {
                            // flush writes the key to the backing store at once, and the return
                            // ends the run, so any later arguments are ignored.
                            prefs.put("api_key", args[idx + 1]);
                            prefs.flush();
                            System.out.println("Finnhub API_KEY set. Add to or update portfolio with -p <stock>=<owned> shares");
                            return;
                        } else {
                            System.out.println("Finnhub missing API_KEY");
                            return;
                        }
                    } else if (args[idx].equals("-p")) {

                        if (!Utils.isNetwork()) {
                            System.out.println("Finnhub network appears to be unavailable");
                            return;
                        }

                        if (args.length > idx + 1) {

                            String parm = args[idx + 1];
                            // The split is at the first "=", e.g. "AAPL=12.5" gives AAPL and 12.5,
                            // while "AAPL=1=2" leaves "1=2", which fails the number check below.
                            int split = parm.indexOf("=");
                            if (split > -1) {
                                String symbol = parm.substring(0, split);
                                String owned = parm.substring(split + 1);
                                // A share count that is no number is not stored.
                                try {
                                    Double.parseDouble(owned);
                                } catch (NumberFormatException nfe) {
                                    System.out.println("Finnhub: Invalid portfolio entry. '-p <symbol>=<owned shares");
                                    return;
                                }
                                // The count is kept as typed, e.g. "12.5", and is parsed again
                                // wherever worth is computed.
                                prefs.put(symbol, owned);
                                prefs.flush();

                                // Only one symbol is passed, so vol[0] is its volume.
                                long vol[] = YahooFinance.getVolumes(new String[]{symbol});

                                print(symbol, owned, API_KEY, vol[0]);

                                // Skips past "-p" and its value.
                                idx++;
                                idx++;
                            } else {
                                System.out.println("Finnhub: Invalid portfolio entry. '-p <symbol>=<owned shares");
                                return;
                            }

                        } else {
                            System.out.println("Finnhub: missing portfolio parameter");
                            return;
                        }
                    } else if (args[idx].equals("-q")) {

                        if (!Utils.isNetwork()) {
                            System.out.println("Finnhub network appears to be unavailable");
                            return;
                        }

                        if (args.length > idx + 1) {

                            String symbol = args[idx + 1];

                            long vol[] = YahooFinance.getVolumes(new String[]{symbol});
                            String owned = prefs.get(symbol, "0");	// ownership is optional, unowned symbols default to 0

                            print(symbol, owned, API_KEY, vol[0]);

                            idx++;
                            idx++;

                        } else {
                            System.err.println("Finnhub: missing stock symbol for quote");
                            return;
                        }
                    } else if (args[idx].equals("-a")) {
                        if (args.length > idx + 1) {

                            // The value is expected as "<symbol>=<percent>", the form the alert
                            // command built in print uses; e.g. "TSLA=6.2" prints a movement of
                            // 6.2%.
                            String parm = args[idx + 1];
                            int splitIdx = parm.indexOf("=");
                            String symbol = parm.substring(0, splitIdx);
                            String percent = parm.substring(splitIdx + 1);

                            System.out.println(new StringBuilder("ALERT: FinnHub ").append(symbol).append(" had a price movement of ").append(percent).append("%").toString());

                            return;
                        }
                        return;

                    } else if (args[idx].equals("-s")) {

                        if (!Utils.isNetwork()) {
                            System.out.println("Finnhub network appears to be unavailable");
                            return;
                        }

			if (isOpen) {
			    System.out.println(new StringBuilder("Finnhub: The market is open ").append(toMarketClose).append(" until close").toString());
			} else {

			    // "N/A" is set both on the weekend and after Friday's close, and both cases print
			    // this line.
			    if (toMarketOpen.equals("N/A")) {
	            	    	System.out.println("Finnhub: the market is closed for the weekend");
			    } else {
			    	System.out.println(new StringBuilder("Finnhub: The market is closed ").append(toMarketOpen).append(" until open").toString());
			    }
			}

                        // The copy into a LinkedList is needed because the list from Arrays.asList
                        // is fixed-size and its remove would throw.
                        List<String> keyset = new LinkedList<>(Arrays.asList(prefs.keys()));
                        keyset.remove("api_key");

                        String[] portfolio = keyset.toArray(new String[0]);

                        // Each row below reads volumes at the same index as its symbol in
                        // portfolio.
                        long volumes[] = YahooFinance.getVolumes(portfolio);

			System.out.println("Finnhub:\tPrev\tOpen\tCurrent\tHigh\tLow\tChange\tPercent\tWorth\tVolume");
                        for (int i = 0; i < portfolio.length; i++) {
                            String equity = portfolio[i];
                            // The single-line form adds each row's worth to totalWorth and may
                            // schedule an alert.
                            print(equity, prefs.get(equity, "0"), API_KEY, volumes[i], false);
                        }

                       	    System.out.println(new StringBuilder("Total Worth: ").append(currFmt.format(totalWorth)).toString());

                        // -s takes no value, so only its own argument is skipped.
                        idx++;

                    } else {
                        System.out.println(new StringBuilder("Finnhub: Invalid parameter ").append(args[idx]).toString());
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches one quote and prints it either as labelled lines (multiLine) or as one tab-separated
     * row in the column order of the -s header.
     */
    private static void print(String symbol, String owned, String API_KEY, long volume, boolean multiLine) throws Exception {

        if (multiLine) {
        	if (!owned.equals("0")) {
            		System.out.println(new StringBuilder("Finnhub: symbol: ").append(symbol).append(", owned: ").append(owned).toString());
        	} else {
            		System.out.println(new StringBuilder("Finnhub: symbol: ").append(symbol).toString());
        	}
        }

        // For example, a volume of 12,345,678 becomes 12.345678 and prints as 12.35M.
        double volM = volume / MILLION;

        StringBuilder sb = new StringBuilder(url);
        sb.append(symbol).append(token).append(API_KEY);

        String response = rtexec(new String[]{"curl", sb.toString()});

        // The reply is parsed from its first "{" on, which skips any text before the JSON, since
        // rtexec puts curl's standard error output ahead of the body.
        int jsonIdx = response.indexOf("{");
        // Fields used: pc previous close, o open, c current, h high, l low, d change and dp
        // percent change, as the labels below show.
        JSONObject json = new JSONObject(response.substring(jsonIdx));

        if (multiLine) {
            System.out.println(new StringBuilder("Previous Close: ").append(currFmt.format(json.getDouble("pc"))).toString());
            System.out.println(new StringBuilder("Open: ").append(currFmt.format(json.getDouble("o"))).toString());
            Double current = json.getDouble("c");
            System.out.println(new StringBuilder("Current: ").append(currFmt.format(current)).toString());
            System.out.println(new StringBuilder("High: ").append(currFmt.format(json.getDouble("h"))).toString());
            System.out.println(new StringBuilder("Low: ").append(currFmt.format(json.getDouble("l"))).toString());
            System.out.println(new StringBuilder("Change: ").append(currFmt.format(json.getDouble("d"))).toString());
            System.out.println(new StringBuilder("Percent: ").append(vfmt.format(json.getDouble("dp"))).append("%").toString());
            System.out.println(new StringBuilder("Volume: ").append(String.format("%.2f", volM)).append("M").toString());

            // Worth is shown only for owned symbols; a count stored as "0" is treated as unowned.
            if (!owned.equals("0")) {
            	System.out.println(new StringBuilder("Worth: ").append(currFmt.format(Double.parseDouble(owned) * current.doubleValue())).toString());
            }
        } else {
            sb.setLength(0);
            sb.append(symbol).append("\t");
            sb.append(currFmt.format(json.getDouble("pc"))).append("\t");	// Prev Close
            sb.append(currFmt.format(json.getDouble("o"))).append("\t");		// Open
            Double current = json.getDouble("c");					// Current
	    // An unowned "0" entry adds nothing.
	    totalWorth += (Double.parseDouble(owned)*current.doubleValue()); 	// Total worth
            sb.append(currFmt.format(current)).append("\t");
            sb.append(currFmt.format(json.getDouble("h"))).append("\t");		// High	
            sb.append(currFmt.format(json.getDouble("l"))).append("\t");		// Low
            sb.append(currFmt.format(json.getDouble("d"))).append("\t");		// Change
            sb.append(vfmt.format(json.getDouble("dp"))).append("%").append("\t");	// Percent
            sb.append(currFmt.format(Double.parseDouble(owned) * current.doubleValue())).append("\t");	// Worth
            sb.append(String.format("%.2f", volM)).append("M");			// Volume

            System.out.println(sb.toString());

            // Set an alert if above some percentage
            if (json.getDouble("dp") > 5) {
                
                Scheduler sched = Configuration.getScheduler();

		// Names depend only on the symbol, so the scheduler can hold one alert job per symbol at a
		// time; a second scheduleJob with the same name fails and is printed below.
		String jobID = new StringBuilder("alertJob_").append(symbol).toString();
		String triggerID = new StringBuilder("alertTrigger_").append(symbol).toString();
                JobDetail cronJob = JobBuilder.newJob(CronCmdRunJob.class)
                                        .withIdentity(jobID, "alertGroup")
                                        .build();

		 // The first firing is 30 s from now, followed by 4 repeats at 3-minute intervals: 5
		 // firings spanning 12 minutes.
		 SimpleTrigger trigger = (SimpleTrigger)TriggerBuilder.newTrigger()
                .withIdentity(triggerID, "alertGroup")
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
			.withIntervalInMinutes(3)
			.withRepeatCount(4))
			.startAt(DateBuilder.futureDate(30, DateBuilder.IntervalUnit.SECOND))
                .forJob(jobID, "alertGroup")
                .build();

		// CronCmdRunJob hands this text to a CommandShell, e.g. "us.ixtaro.quartz.Finnhub -a
		// TSLA=6.2", which reaches the -a option and prints the ALERT line.
		StringBuilder command = new StringBuilder("us.ixtaro.quartz.Finnhub -a ");
		command.append(symbol).append("=").append(Double.toString(json.getDouble("dp")));

	    	cronJob.getJobDataMap().put(CronCmdRunJob.COMMAND, command.toString());

	    	try {
            	sched.scheduleJob(cronJob, trigger);
	    	} catch (SchedulerException scex) {
			scex.printStackTrace();
	    	} catch (Throwable tossed) {
			tossed.printStackTrace();
	    	}

            }
        }
    }

    /**
     * Defaults to the labelled multi-line form used by -p and -q.
     */
    private static void print(String symbol, String owned, String API_KEY, long volume) throws Exception {
	print(symbol, owned, API_KEY, volume, true);
    } 
    
    /**
     * Splits seconds into hours, minutes and seconds, e.g. 48600 gives 13:30:00 and 3725 gives
     * 01:02:05; hours are not wrapped at 24.
     */
    private static final String toElapsed(long totalSecs) {

        int hours = (int) (totalSecs / 3600);
        int minutes = (int) ((totalSecs % 3600) / 60);
        int seconds = (int) (totalSecs % 60);

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Only Saturday and Sunday count; market holidays are not checked.
     */
    private static final boolean checkWeekEnd(LocalDate ld) {

    	if (ld.getDayOfWeek().equals(DayOfWeek.SATURDAY) || ld.getDayOfWeek().equals(DayOfWeek.SUNDAY)) {
	    return true;
        }

	return false;
    }

    /**
     * Runs the command, waits for it to exit, then drains standard error and standard output into
     * one string. Any failure is printed and "-" is returned instead.
     */
    private static String rtexec(String[] args) {

        try {

            StringBuffer execout = new StringBuffer();

            Process proc = Runtime.getRuntime().exec(args);
            proc.waitFor();

            InputStream inout = proc.getInputStream();
            InputStream inerr = proc.getErrorStream();

            int stderrLen;
            int stdoutLen;
            byte[] buffer = new byte[256];

            // Reads the two streams in turn, 256 bytes at a time; read returns -1 once a stream is
            // exhausted and keeps doing so, so the loop ends only when both have reached their
            // end. Each chunk is decoded with the platform charset.
            do {
                stderrLen = inerr.read(buffer, 0, buffer.length);
                if (stderrLen > 0) {
                    execout.append(new String(buffer, 0, stderrLen));
                }
                stdoutLen = inout.read(buffer, 0, buffer.length);
                if (stdoutLen > 0) {
                    execout.append(new String(buffer, 0, stdoutLen));
                }

            } while (stderrLen >= 0 || stdoutLen >= 0);

            return execout.toString();
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }

        return "-";
    }

    @Override
    public String getStyleName() {
        return null;
    }

    @Override
    public boolean style(String text, DefaultStyledDocument doc, int start) {
        if (text.startsWith("Finnhub:")) {
            // "Finnhub:" is 8 characters long; that label gets the header style and the rest of
            // the line the text style.
            doc.setCharacterAttributes(start, 8, headerLabel, false);
            doc.setCharacterAttributes(start + 8, text.length() - 8, textStyle, false);
            int closedIdx = text.indexOf("closed");
            if (closedIdx > -1) {
                // "closed" is 6 characters long; a line containing it skips the open and header
                // checks.
                doc.setCharacterAttributes(start + closedIdx, 6, alertStyle, false);
            } else {
                int openIdx = text.indexOf("is open");
                if (openIdx > -1) {
                    // The +3 skips "is ", so only the 4 letters of "open" turn green.
                    doc.setCharacterAttributes(start + openIdx + 3, 4, greenStyle, false);
                }
		int prevIdx = text.indexOf("Prev");
		if (prevIdx > -1) {
		    // In the table header, everything from "Prev" to the end of the line is highlighted.
		    doc.setCharacterAttributes(start + prevIdx, text.length() - prevIdx, totalLabel, false);
		}
            }
            return true;
        }
        if (text.startsWith("Total Worth:")) {
            doc.setCharacterAttributes(start, text.length(), totalLabel, false);
            return true;
        }
        if (text.startsWith("ALERT")) {
            // "ALERT" is 5 characters long and shown in red, with the rest of the line in the
            // header style.
            doc.setCharacterAttributes(start, 5, alertStyle, false);
            doc.setCharacterAttributes(start + 5, text.length() - 5, headerLabel, false);
            return true;
        }

        // The remaining lines are labelled quote fields or table rows; in a row, the text before
        // the first tab is the symbol and gets the equity colour.
        doc.setCharacterAttributes(start, text.length(), textStyle, false);

        int tabIdx = text.indexOf("\t");
        if (tabIdx > -1) {
            doc.setCharacterAttributes(start, tabIdx, equityStyle, false);
        }
        return true;
    }
}
