/*
 * Prints market index quotes fetched from a Yahoo Finance quote API and colours the printed lines.
 * main reads the API key stored in user Preferences and acts on the first argument: "-k" stores a
 * key, and "-s" prints the index table through printIndices. getVolumes uses the same endpoint and
 * stored key to return the traded volume of each requested symbol. style tells apart the three
 * kinds of line printIndices produces (section headers, the column header and data rows) by their
 * leading text.
 */
package us.ixtaro.quartz;

import java.awt.Color;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.NumberFormat;
import java.util.prefs.Preferences;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.widgets.impl.StyledInterface;
import org.json.JSONArray;
import org.json.JSONObject;

import us.ixtaro.net.Utils;

public class YahooFinance implements StyledInterface {
  /**
   * The base query URL can be overridden with the yahoofinance.url system property, and
   * comma-separated symbols are appended at its end.
   */
  private static final String url = System.getProperty("yahoofinance.url",
      "https://yfapi.net/v6/finance/quote?region=US&lang=en&symbols=");
  private static final String indices = "%5EDJI,%5EGSPC,%5EIXIC,%5EVIX,%5EVXN";
  /**
   * Row labels are matched to result positions, so the labels assume results come back in the
   * order of the symbols in indices. The extra tab after "S&P 500" pads the short name so it lines
   * up with the others.
   */
  private static final String[] idxNames = { "Dow Jones Industrial", "S&P 500\t", "NASDAQ Composite",
      "Voltility Index", "NASDAQ 100 Voltility" };
  /**
   * Both formatters use the default locale, so currency signs and separators follow the machine's
   * settings.
   */
  private static final NumberFormat currFmt = NumberFormat.getCurrencyInstance();
  private static final NumberFormat vfmt = NumberFormat.getInstance();
  private static Preferences prefs;

  private static final Color indexColor = new Color(0x8132A8);
  private static final StyleContext sc = new StyleContext();
  private static final Style headerLabel = sc.addStyle("headerLabel", null);
  private static final Style textStyle = sc.addStyle("textStyle", null);
  private static final Style labelStyle = sc.addStyle("labelStyle", null);
  private static final Style indexStyle = sc.addStyle("indexStyle", null);
  private static final Style redBack = sc.addStyle("redBAck", null);
  static final Style dataStyle = sc.addStyle("dataStyle", null);

  static {
    headerLabel.addAttribute(StyleConstants.Foreground, Color.blue);
    headerLabel.addAttribute(StyleConstants.Background, Color.yellow);
    textStyle.addAttribute(StyleConstants.Foreground, Color.blue);
    labelStyle.addAttribute(StyleConstants.Background, Color.yellow);
    indexStyle.addAttribute(StyleConstants.Foreground, indexColor);
    redBack.addAttribute(StyleConstants.Background, Color.red);
  }

  public static void main(final String... args) {
    String API_KEY = null;
    prefs = Preferences.userRoot().node(YahooFinance.class.getName());
    try {
      // With no arguments the program ends silently.
      if (args.length <= 0) {
        return;
      }
      // "-s" with no stored key also ends silently, unlike other arguments, which print a hint
      // below.
      if (args[0].equals("-s") && prefs.get("api_key", "N/A").equals("N/A")) {
        return;
      }
      // Every argument except "-k" needs a stored key, and "N/A" is the marker for no key stored.
      if (!args[0].equals("-k")) {
        API_KEY = prefs.get("api_key", "N/A");
        if (API_KEY.equals("N/A")) {
          System.out.println("Yahoo Finance API_KEY is required. Please use -k to set it first");
          return;
        }
      }
      if (args[0].equals("-k")) {
        if (args.length > 1) {
          prefs.put("api_key", args[1]);
          // flush writes the key to the backing store at once, so a later run can read it.
          prefs.flush();
          System.out.println("Yahoo Finance API_KEY set.");
        } else {
          System.out.println("Yahoo Finance missing API_KEY");
        }
      } else if (args[0].equals("-s")) {
        String api_key = prefs.get("api_key", "N/A");
        if (api_key.equals("N/A")) {
          throw new IllegalArgumentException("Missing API_KEY");
        }
        printIndices(prefs.get("api_key", "N/A"));
      } else {
        System.out.println(new StringBuilder("Unsupported parameter ").append(args[0]).toString());
        return;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns one regularMarketVolume for each quote in the response, in response order, or an empty
   * array when no key is stored. For {"A","B"} the request ends in symbols=A,B, and a response
   * with two quotes yields a two-element array. Request and JSON errors propagate to the caller.
   */
  public static long[] getVolumes(String[] portfolio) throws Exception {
    Preferences prefs = Preferences.userRoot().node(YahooFinance.class.getName());
    String API_KEY = prefs.get("api_key", "N/A");
    if (!API_KEY.equals("N/A")) {
      String joined = String.join(",", portfolio);
      HttpRequest request = HttpRequest.newBuilder()
          .uri(URI.create(new StringBuilder(url).append(joined).toString())).header("x-api-key", API_KEY)
          .method("GET", HttpRequest.BodyPublishers.noBody()).build();
      HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
      JSONObject json = new JSONObject(response.body());
      JSONObject quoteResponse = json.getJSONObject("quoteResponse");
      JSONArray quotes = quoteResponse.getJSONArray("result");
      long[] results = new long[quotes.length()];
      for (int i = 0; i < quotes.length(); i++) {
        JSONObject quote = quotes.getJSONObject(i);
        results[i] = quote.getLong("regularMarketVolume");
      }
      return results;
    }
    return new long[0];
  }

  private static final void printIndices(String api_key) throws Exception {
    // When the network check fails, one line is printed and no request is sent.
    if (!Utils.isNetwork()) {
      System.out.println("YahooFinance network appears to be unavailable");
      return;
    }
    HttpRequest request = HttpRequest.newBuilder().uri(URI.create(new StringBuilder(url).append(indices).toString()))
        .header("x-api-key", api_key).method("GET", HttpRequest.BodyPublishers.noBody()).build();
    HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    JSONObject json = new JSONObject(response.body());
    JSONObject quoteResponse = json.getJSONObject("quoteResponse");
    JSONArray indices = quoteResponse.getJSONArray("result");
    StringBuilder sb = new StringBuilder();
    System.out.println("Yahoo Finance: Indices");
    System.out.println("Index\t\tChange\tChange%\tPrice\t\tVolume\t\tPrevious Close");
    for (int i = 0; i < indices.length(); i++) {
      // Results from position 3 onward are the volatility indices, so a section header is printed
      // before the fourth row.
      if (i == 3) {
        System.out.println("Yahoo Finance: CBOE Voltility Indices");
      }
      JSONObject index = indices.getJSONObject(i);
      sb.append(idxNames[i]).append("\t");
      sb.append(vfmt.format(index.getDouble("regularMarketChange"))).append("\t");
      sb.append(vfmt.format(index.getDouble("regularMarketChangePercent"))).append("%").append("\t");
      String s = currFmt.format(index.getDouble("regularMarketPrice"));
      sb.append(s).append("\t");
      // Short price strings get a second tab so the next column stays aligned. For example,
      // "$9,876.54" has 9 characters and gets two tabs, while "$12,345.67" has 10 and gets one.
      if (s.length() < 10) {
        sb.append("\t");
      }
      // Only the first three rows get a volume column; the volatility rows go straight to the
      // previous close.
      if (i < 3) {
        sb.append(vfmt.format(index.getLong("regularMarketVolume"))).append("\t");
      }
      sb.append(currFmt.format(index.getDouble("regularMarketPreviousClose")));
      System.out.println(sb);
      sb.setLength(0);
    }
  }

  @Override
  public String getStyleName() {
    return null;
  }

  @Override
  public boolean style(String text, DefaultStyledDocument doc, int start) {
    // Header lines start with the 13-character "Yahoo Finance", which gets the highlighted label
    // style while the rest of the line is blue.
    if (text.startsWith("Yahoo Finance")) {
      doc.setCharacterAttributes(start, 13, headerLabel, false);
      doc.setCharacterAttributes(start + 13, text.length() - 13, textStyle, false);
    } else {
      // The column header line starts with "Index" and gets the yellow background along its whole
      // length.
      if (text.startsWith("Index")) {
        doc.setCharacterAttributes(start, text.length(), labelStyle, false);
      } else {
        doc.setCharacterAttributes(start, text.length(), textStyle, false);
        // On data rows the text before the first tab is the index name and is coloured with
        // indexStyle. A line with no tab stays plain blue.
        int tabIdx = text.indexOf("\t");
        if (tabIdx > -1) {
          doc.setCharacterAttributes(start, tabIdx, indexStyle, false);
        }
      }
    }
    return true;
  }
}
