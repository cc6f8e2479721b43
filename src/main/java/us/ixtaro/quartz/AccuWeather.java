/*
 * Fetches forecasts and current conditions from the AccuWeather web service through a command-line
 * main and prints them as labelled text lines, which style() later colours for display. main first
 * charges one call against a daily allowance kept in user Preferences. It then resolves a location
 * key from a numeric -l argument, a city search with -l or -tl, or the stored key, and dispatches
 * -h, -d, -c or -s to hourly, daily and current. Each of those builds its request URL from urlMap,
 * the location key and the stored or default API key. With -s, main picks a report from the
 * remaining count and schedules itself again through Quartz.
 */
package us.ixtaro.quartz;

import java.awt.Color;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.common.Configuration;
import org.cmdline.widgets.impl.StyledInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;

import us.ixtaro.net.RestClient;

/**
 * Serves as both a command-line tool (static main and report methods sharing the static prefs and
 * apiCount) and a StyledInterface renderer; prefs is only assigned in main, so the report methods
 * depend on main having run first.
 */
public class AccuWeather implements StyledInterface {
	public static final String API_KEY = "YOUR_ACCUWEATHER_API_KEY";
	private static Preferences prefs;
	/**
	 * Base URL of the service; the accuweather.url system property replaces it, and every endpoint
	 * in urlMap and each city-search URL is built on top of it.
	 */
	private static final String serviceURL = System.getProperty("accuweather.url",
			"http://dataservice.accuweather.com/");
	private static final String forecasts = "forecasts/v1/";
	private static final String daily = "daily/";
	private static final String hourly = "hourly/";
	private static final String api = "?apikey=";
	/**
	 * Maps a report name (1hour, 12hour, 1day, 5day, 10day, current, alarms) to its endpoint
	 * prefix, to which callers append the location key and the ?apikey= query.
	 */
	private static final HashMap<String, String> urlMap = new HashMap<>();
	private static final String dailyPat = "EEE MMM dd";
	private static final DateTimeFormatter dailyFmt = DateTimeFormatter
			.ofPattern(dailyPat);
	/**
	 * Daily allowance of calls; main resets apiCount to this on the first run and on each new day,
	 * and the -s schedule reads the remaining count to pick a report and an interval.
	 */
	private static final int API_LIMIT = 40;
	private static int apiCount = API_LIMIT;
	private static final Color dateColor = new Color(0xfbfcb2);
	private static final Color lowColor = new Color(0x97f5f0);
	private static final Color highColor = new Color(0xfa6c7d);
	
	static {
		// Builds every endpoint by truncating the shared builder back to a saved length before
		// appending the next segment; after 1hour, setLength(hourlyLen) leaves serviceURL plus
		// forecasts/v1/hourly/ so 12hour/ can follow, and setLength(len) returns to serviceURL for
		// the currentconditions and alarms paths.
		StringBuilder sb = new StringBuilder();
		sb.append(serviceURL);
		int len = sb.length();
		sb.append(forecasts);
		int foreLen = sb.length();
		sb.append(hourly);
		int hourlyLen = sb.length();
		sb.append("1hour/");
		urlMap.put("1hour", sb.toString());
		sb.setLength(hourlyLen);
		sb.append("12hour/");
		urlMap.put("12hour", sb.toString());
		sb.setLength(foreLen);
		sb.append(daily);
		int dailyLen = sb.length();
		sb.append("1day/");
		urlMap.put("1day", sb.toString());
		sb.setLength(dailyLen);
		sb.append("5day/");
		urlMap.put("5day", sb.toString());
		sb.setLength(dailyLen);
		sb.append("10day/");
		urlMap.put("10day", sb.toString());
		sb.setLength(len);
		sb.append("currentconditions/v1/");
		urlMap.put("current", sb.toString());
		sb.setLength(len);
		sb.append("alarms/v1/1day/");
		urlMap.put("alarms", sb.toString());
	}
	
	/**
	 * Call Api services
	 * <p>
	 * 1) Search by city
	 * http://dataservice.accuweather.com/locations/v1/cities/search? \
	 * apikey={apikey} & q={query}
	 * <p>
	 * Returns a JSON array of objects representing location information for
	 * locations found matching the search parameter. An empty array is 
	 * returned if no locations are found.
	 *
	 * Addtl args: <br>
	 * 		-l locationKey | city-name -h 1 [-k myApiKey]<br>
	 * 		-tl location | "city name" [-k myApiKey] <br>
	 * 		-l locationKey | city-name [-k myApiKey] <br>
	 * 		-l locationKey | city-name -d 5 [-k myApiKey]<br>
	 * 		-l locationKey | city-name -c [-k myApiKey] <br>
	 * Example:<br>
	 *      java -cp .:lib/sidebarclock.jar:lib/*:lib/json-20160810.jar:cclock.jar \
	 *          us.ixtaro.quartz.AccuWeather -l Oberlin -c -k YOUR_API_KEY
	 */
	public static void main(String ... args) {
		int idx = 0;

		// Set location key
		String loc_key = "N/A";
		// The node keyed by the class name holds, across runs, the day, the remaining call count,
		// the API key, and the looked-up location Key, Latitude and Longitude.
		prefs = Preferences.userRoot().node(AccuWeather.class.getName()); 
		LocalDate currDay = LocalDate.now();
		String prior = prefs.get("day", "N/A");
		// On the first run no day is stored yet, so the day and a full count are recorded without
		// charging this call.
		if (prior.equals("N/A")) {
			prefs.put("day", currDay.toString());
			// reset apiCount
			apiCount = API_LIMIT;
			prefs.putInt("apiCount", apiCount);
		// otherwise use up one call for today, or reset the count on a new day
		} else {
			LocalDate priorDay = LocalDate.parse(prior);
			// On the same day one call is charged; a stored 0 stops the run, and a missing count
			// (read as -1) raises an alert and stores 0 so later runs that day stop as well.
			if (currDay.equals(priorDay)) {
				apiCount = prefs.getInt("apiCount", -1);
				if (apiCount == 0) {
					System.out.println("ERR AccuWeather API count exceeded");
					return;
				}
				if (apiCount == -1) {
					// error notification
					Alert.main("-r", "5", "-i", "5", 
							"AccuWeather: API count for day not set");
					// reset value
					prefs.putInt("apiCount", 0);
					try {
						prefs.flush();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return;
				}
				// A stored count of 40 becomes 39 and is saved before any request is made, so a
				// run that later fails has still used up a call.
				apiCount--;
				prefs.putInt("apiCount", apiCount);
			} else {
				// On a new day the stored day moves forward and the count returns to API_LIMIT;
				// this run is not charged.
				prefs.put("day", currDay.toString());
				apiCount = API_LIMIT;
				prefs.putInt("apiCount", apiCount);
			}
			
			// The flush persists the count before any network call; if it fails, the run stops
			// instead of going on with an unsaved count.
			try {
				prefs.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
		
		try {
			// -l must be the first argument; a numeric value is taken as the location key, and idx
			// moves past both tokens so the option loop below starts after them.
			if (args.length > idx + 1 && args[idx].equals("-l")) {
				// if not an integer, do a city lookup
				try {
					Integer.parseInt(args[idx+1]);
					loc_key = args[idx+1];
					idx++;
					idx++;
				} catch (NumberFormatException nfe) {
					// A non-numeric value starts a city search in which every remaining argument
					// becomes part of the query, joined by %20, so -l New York gives q=New%20York.
					StringBuilder sb = new StringBuilder();
					sb.append(serviceURL);
					sb.append("locations/v1/cities/search/");
					sb.append(api).append(prefs.get("api_key", API_KEY)).append("&q=");
					idx++;
					for (; idx < (args.length-1); idx++) {
						sb.append(args[idx]);
						sb.append("%20");
					}
					sb.append(args[idx]);
					JSONArray ja = RestClient.jsonArrayConnect(sb.toString());
					// The last match in the result array is used; its Key and GeoPosition are
					// stored, read back from the node and printed, and the run ends without
					// fetching a report.
					JSONObject jo = ja.getJSONObject(ja.length()-1);
					JSONObject geo = jo.getJSONObject("GeoPosition");
					prefs.put("Key", jo.getString("Key"));
					prefs.putDouble("Latitude", geo.getDouble("Latitude"));
					prefs.putDouble("Longitude", geo.getDouble("Longitude"));
					prefs.flush();
					String key = prefs.get("Key", "N/A");
					double lat = prefs.getDouble("Latitude", 0.0);
					double lng = prefs.getDouble("Longitude", 0.0);
					System.out.println("AccuWeather: Location key "
							+ key + " set. Latitude " + lat + ": Longitude "+ lng);
					return;
				} catch (Throwable tossed) {
					tossed.printStackTrace();
				}
			}
			
			String tempLoc = "N/A";
			// -tl anywhere in the arguments searches for the following city name, with spaces
			// encoded as %20, and uses the last match's key for this run only, without storing it.
			for (int i=0; i<args.length; i++) {
				StringBuilder sb = new StringBuilder();
				sb.append(serviceURL);
				sb.append("locations/v1/cities/search/");
				sb.append(api).append(prefs.get("api_key", API_KEY)).append("&q=");
				if (args[i].equals("-tl")) {
					tempLoc = args[i+1];
					tempLoc = tempLoc.replace(" ", "%20");
					JSONArray ja = RestClient.jsonArrayConnect(sb.append(tempLoc)
							.toString());
					JSONObject jo = ja.getJSONObject(ja.length()-1);
					loc_key = jo.getString("Key");
				}
			}
			
			// Normal case
			if (loc_key.equals("N/A") && !Arrays.asList(args).contains("-k")) {				
				// Without -l KEY or -tl, the stored key is used. With none of them, no report is
				// made, unless -k is given to store the API key.
				loc_key = prefs.get("Key", "N/A");
				// With no stored key either, the run ends before any report request.
				if (loc_key.equals("N/A")) {
					System.out.println("ERR AccuWeather A location key should be set");
					return;
				}
			}
			
			// Options are handled left to right from idx, so several reports can be printed in one
			// run, for example -c -d 5; -k ends the run as soon as it is seen.
			while (idx < args.length) {
				// set api key
				if (args[idx].equals("-k")) {
					if (args.length > (idx+1)) {
						prefs.put("api_key", args[idx+1]);
						prefs.flush();
						System.out.println("AccuWeather: API_KEY set.");
						return;
					} else {
						System.out.println("AccuWeather: missing API_KEY");
						return;
					}
				} else if (args[idx].equals("-tl")) {
					// The -tl city was already resolved above, so its option and value are skipped
					// here.
					idx++;
					idx++;
				} else if (args[idx].equals("-h")) {
					// -h and -d consume their value token when present; -h with any value other
					// than 1 or 12 ends the run, while -d with a value other than 1 or 5 prints
					// nothing for it.
					if (args.length > idx + 1) {
						if (args[idx+1].equals("1")) {
							hourly(1, loc_key);
						} else if (args[idx+1].equals("12")) {
							hourly(12, loc_key);
						} else {
							System.out.println("ERR AccuWeather: Unsupported hour parameter "
									+ args[idx+1]);
							return;
						}
						idx++;
					}
					idx++;
				} else if (args[idx].equals("-d")) {
					if (args.length > idx + 1) {
						if (args[idx+1].equals("1")) {
							daily(1, loc_key);
						} else if (args[idx+1].equals("5")) {
							daily(5, loc_key);
						}
						idx++;
					}
					idx++;
				} else if (args[idx].equals("-c")) {
					current(loc_key);
					idx++;
				} else if (args[idx].equals("-s")) {
					if (loc_key.equals("-1")) {
						loc_key = prefs.get("loc", "N/A");
						if (loc_key.equals("N/A")) {
							System.out.println("AccuWeather: Location should be set. Use -l city to search for");
							return;
						}
					}
					// setup cycle through apiCount modulo the number of reports
					int options = 5;
					// The remaining count selects one report, so successive scheduled runs rotate
					// through all five: a count of 39 gives 39 % 5 = 4, the current conditions,
					// and the next run's 38 gives 3, the 5 day forecast.
					int opt = apiCount % options;
					if (opt == 0) {
						hourly(1, loc_key);
					} else if (opt == 1) {
						hourly(12, loc_key);
					} else if (opt == 2) {
						daily(1, loc_key);
					} else if (opt == 3) {
						daily(5, loc_key);
					} else if (opt == 4) {
						current(loc_key);
					}
					
					// reschedule next check
					// checks are spread out as the daily call count runs down
					int interval = -1;
					// A count of 35 waits 15 minutes, 25 waits 20, 15 waits 30, and 10 or fewer
					// wait an hour, so the allowance lasts longer as it shrinks.
					if (apiCount > 30)
						interval = 15;
					else if (apiCount > 20)
						interval = 20;
					else if (apiCount > 10)
						interval = 30;
					else
						// default is every hour
						interval = 60;
					// The next run fires once, interval minutes from now in the system time zone,
					// with no repeat schedule.
					Scheduler sched = Configuration.getScheduler();
					LocalDateTime dateTime = LocalDateTime.now()
							.plus(Duration.of(interval,
									ChronoUnit.MINUTES));
					Date nextFire = Date.from(dateTime.atZone(
							ZoneId.systemDefault()).toInstant());
					
					// The identities include the count, which falls by one on each run within a
					// day, so each scheduled run in a day gets its own job and trigger names in
					// weatherGroup.
					String jobID = "weatherJob_" + apiCount;
					String triggerID = "weatherTrigger_" + apiCount;
					
					JobDetail cronJob = JobBuilder.newJob(CronCmdRunJob.class)
					        .withIdentity(jobID, "weatherGroup")
					        .build();

					SimpleTrigger trigger = (SimpleTrigger)
							TriggerBuilder.newTrigger()
					        .withIdentity(triggerID, "weatherGroup")
					        .startAt(nextFire)
					        .forJob(jobID, "weatherGroup")
					        .build();
					// The job re-runs this class with only -s, so later runs fall back to the
					// stored location key and keep the cycle going.
					String command = "us.ixtaro.quartz.AccuWeather -s";
					cronJob.getJobDataMap().put(CronCmdRunJob.COMMAND, command);
					try {
						sched.scheduleJob(cronJob, trigger);
					} catch (SchedulerException scex) {
						scex.printStackTrace();
					} catch (Throwable tossed) {
						tossed.printStackTrace();
					}
					idx++;
				} else {
					// skip unrecognized arguments
					idx++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return;
	}
	
	/**
	 * Prints the first entry of the 1 or 12 hour forecast: a header line, then precipitation
	 * details when HasPrecipitation is true, then the temperature with its unit. If a JSON field
	 * is missing, the received object is printed, which is null when the failure came before the
	 * first entry was read.
	 */
	private static void hourly(int duration, String loc_key) {
		JSONObject jo = null;
		try {
			// Use requested apis
			String url = null;
			
			// Just two access points
			StringBuilder ostr = new StringBuilder("AccuWeather: ");
			if (duration == 1) {
				url = urlMap.get("1hour");
				ostr.append("1 Hour Forecast");
			} else if (duration == 12) {
				url = urlMap.get("12hour");
				ostr.append("12 Hour Forecast");
			}
			System.out.println(ostr);
			ostr.setLength(0);
			StringBuilder sb = new StringBuilder(url);
			sb.append(loc_key).append(api).append(prefs.get("api_key", API_KEY));
			JSONArray ja = RestClient.jsonArrayConnect(sb.toString());
			jo = ja.getJSONObject(0);
			if (jo.getBoolean("HasPrecipitation")) {
				ostr.append(jo.getString("IconPhrase")).append(" ");
				ostr.append(jo.get("PrecipitationIntensity"));
				ostr.append(" ");
				ostr.append("Chance of ");
				ostr.append(jo.getString("PrecipitationType"));
				ostr.append(". ");
				ostr.append(" ");
				ostr.append(jo.get("PrecipitationProbability"));
				ostr.append("%. ");
			}
			JSONObject temp = jo.getJSONObject("Temperature");
			ostr.append("Temperature: ");
			ostr.append(temp.get("Value") + "\u00B0");
			ostr.append(temp.get("Unit"));
			ostr.append(".");
			System.out.println(ostr);
		} catch (JSONException jsonex) {
			System.out.println("ERR AccuWeather received...\n" + jo);
			jsonex.printStackTrace();
		} 
	}
	
	/**
	 * Prints the 1 or 5 day forecast: the headline text, then one line per day holding the date,
	 * the high and low with units, and day and night precipitation when reported; the High:, Low:,
	 * Day time: and Night time: labels are what style() looks for.
	 */
	private static void daily(int duration, String loc_key) 
			throws JSONException {
		String url = null;
		JSONObject jo = null;
		try {
			StringBuilder ostr = new StringBuilder("AccuWeather: ");
			if (duration == 1) {
				url = urlMap.get("1day");
				ostr.append("1 Day Forecast");
			} else if (duration == 5) {
				url = urlMap.get("5day");
				ostr.append("5 Day Forecast");
			}
			System.out.println(ostr);
			ostr.setLength(0);
			StringBuilder sb = new StringBuilder(url);
			sb.append(loc_key).append(api).append(prefs.get("api_key", API_KEY));
			jo = RestClient.jsonConnect(sb.toString());
			JSONObject headline = jo.getJSONObject("Headline");
			String text = headline.getString("Text");
			// A headline containing a semicolon is split there and the second part keeps the
			// semicolon, so "Rain; windy" prints as "| Rain| ; windy".
			int breakIdx = text.indexOf(";");
			if (breakIdx > -1) {
				ostr.append("| ").append(text.substring(0, breakIdx));
				ostr.append("| ").append(text.substring(breakIdx));
			} else {
				ostr.append("| ").append(text);
			}
			System.out.println(ostr);
			JSONArray daily = jo.getJSONArray("DailyForecasts");
			StringBuilder dayOut = new StringBuilder();
			for (int i = 0; i < daily.length(); i++) {
				JSONObject day = daily.getJSONObject(i);
				// EpochDate is in seconds and is shown in the system zone as abbreviated weekday,
				// month and day of month, placing the date before High: where style() gives it the
				// date background.
				long dtEpoch = day.getLong("EpochDate");
				Instant dtInstant = Instant.ofEpochSecond(dtEpoch);
				LocalDateTime dtLocal = LocalDateTime.ofInstant(dtInstant,
						ZoneId.systemDefault());
				dayOut.append(dtLocal.format(dailyFmt)).append(" ");
				JSONObject temp = day.getJSONObject("Temperature");
				dayOut.append("High: ");
				JSONObject max = temp.getJSONObject("Maximum");
				dayOut.append(max.get("Value"))
					.append(max.getString("Unit")).append("\u00B0 ");
				dayOut.append("Low: ");
				JSONObject min = temp.getJSONObject("Minimum");
				dayOut.append(min.get("Value"))
					.append(min.getString("Unit")).append("\u00B0 ");
				JSONObject dayTime = day.getJSONObject("Day");
				if (dayTime.getBoolean("HasPrecipitation")) { 
					dayOut.append("Day time: ");
					dayOut.append(dayTime.getString("IconPhrase")).append(". ");
					dayOut.append("Chance of ");
					dayOut.append(dayTime.get("PrecipitationIntensity"));
					dayOut.append(" ");
					dayOut.append(dayTime.getString("PrecipitationType"));
					dayOut.append(". ");
					dayOut.append(" ");
				}
				JSONObject nightTime = day.getJSONObject("Night");
				if (nightTime.getBoolean("HasPrecipitation")) {
					dayOut.append("Night time: ");
					dayOut.append(nightTime.getString("IconPhrase")).append(". ");
					dayOut.append("Chance of ");
					dayOut.append(nightTime.get("PrecipitationIntensity"));
					dayOut.append(" ");
					dayOut.append(nightTime.getString("PrecipitationType"));
					dayOut.append(". ");
					dayOut.append(" ");
				}
				System.out.println(dayOut);
				dayOut.setLength(0);
			}
		} catch (JSONException jsonex) {
			System.out.println("ERR AccuWeather received...\n" + jo);
			jsonex.printStackTrace();
		} 
	}
	
	/**
	 * Prints the current conditions for a location.
	 * 
	 * @param loc_key
	 */
	public static void current(String loc_key) {
		// The current-conditions reply is an array; its first entry supplies the weather text, the
		// metric and imperial temperatures on one line, and the precipitation type when
		// HasPrecipitation is true.
		String url = urlMap.get("current");
		JSONArray currA = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			sb.append(loc_key).append(api).append(prefs.get("api_key", API_KEY));
			currA = RestClient.jsonArrayConnect(sb.toString());
			JSONObject curr = currA.getJSONObject(0);
			StringBuilder ostr = new StringBuilder("AccuWeather: ");
			ostr.append(curr.get("WeatherText")).append(" ");
			JSONObject temp = curr.getJSONObject("Temperature");
			JSONObject metric = temp.getJSONObject("Metric");
			ostr.append(metric.get("Value"))
				.append(metric.get("Unit")).append("\u00B0 ");
			ostr.append(" ");
			JSONObject imperial = temp.getJSONObject("Imperial");
			ostr.append(imperial.get("Value"))
				.append(imperial.get("Unit")).append("\u00B0");
			if (curr.getBoolean("HasPrecipitation")) {
				ostr.append(" ");
				ostr.append(curr.getString("PrecipitationType"));
			}
			System.out.println(ostr);
		} catch (JSONException jsonex) {
			System.out.println("ERR AccuWeather received...\n" + currA);
			jsonex.printStackTrace();
		}
	}

	@Override
	public String getStyleName() { return null; }

	/**
	 * Colours one printed line beginning at offset start in doc: the whole line gets the base blue
	 * text, then labels found by indexOf are overlaid, each call merging attributes rather than
	 * replacing them because replace is false; the result is always true.
	 */
	@Override
	public boolean style(String text, DefaultStyledDocument doc, int start) {
		doc.setCharacterAttributes(start, text.length(), textStyle, false);
		// Length 11 covers the word AccuWeather but not the colon after it.
		if (text.startsWith("AccuWeather:")) {
			doc.setCharacterAttributes(start, 11, headerLabel, false);
		}
		// Everything before High: is the date, so on a daily line the date background runs from
		// start up to the label, and the five-character label gets the high colour.
		int tempIdx = text.indexOf("High:");
		if (tempIdx > -1) {
			doc.setCharacterAttributes(start, tempIdx, dateStyle, false);
			doc.setCharacterAttributes(start+tempIdx, 5, highStyle, false);
		}
		int lowIdx = text.indexOf("Low:");
		if (lowIdx > -1) {
			doc.setCharacterAttributes(start+lowIdx, 4, lowStyle, false);
		}
		int sectionIdx = text.indexOf("Day time:");
		if (sectionIdx > -1) {
			doc.setCharacterAttributes(start+sectionIdx, 9, sectionStyle, false);
		}
		sectionIdx = text.indexOf("Night time:");
		if (sectionIdx > -1) {
			doc.setCharacterAttributes(start+sectionIdx, 11, sectionStyle, false);
		}
		// The underline runs from Chance of to the first ". " only when that comes after it;
		// Temperature: is labelled only on lines that also contain Chance of.
		sectionIdx = text.indexOf("Chance of");
		if (sectionIdx > -1) {
			int periodIdx = text.indexOf(". ");
			if (periodIdx > sectionIdx) {
				doc.setCharacterAttributes(start+sectionIdx, periodIdx-sectionIdx, sectionStyle, false);
			}
			int tempSecIdx = text.indexOf("Temperature:");
			if (tempSecIdx > -1) {
				doc.setCharacterAttributes(start+tempSecIdx, 12, sectionStyle, false);
			}
		}
		return true;
	}
	
	/**
	 * The styles live in one private StyleContext shared by all instances and are configured once
	 * in the static block below.
	 */
	private final static StyleContext sc = new StyleContext();
	private final static Style headerLabel = sc.addStyle("headerLabel", null);
	private final static Style textStyle = sc.addStyle("textStyle", null);
	private final static Style dateStyle = sc.addStyle("dateStyle", null);
	private final static Style highStyle = sc.addStyle("highStyle", null);
	private final static Style lowStyle = sc.addStyle("lowStyle", null);
	private final static Style sectionStyle = sc.addStyle("sectionStyle", null);
	
	static {
		headerLabel.addAttribute(StyleConstants.Foreground, Color.blue);
		headerLabel.addAttribute(StyleConstants.Background, Color.yellow);
		StyleConstants.setBold(headerLabel, true);
		textStyle.addAttribute(StyleConstants.Foreground, Color.blue);
		dateStyle.addAttribute(StyleConstants.Background, dateColor);
		highStyle.addAttribute(StyleConstants.Background, highColor);
		lowStyle.addAttribute(StyleConstants.Background, lowColor);
		StyleConstants.setBold(sectionStyle, true);
		StyleConstants.setUnderline(sectionStyle, true);
	}
}
