/*
 * Sends the words of args as one YQL query over HTTP, then prints the request URL followed by the
 * response. The base URL and the format are each taken from the stored preference first, then the
 * system property, then the built-in default. A "json" format asks for JSON and uses
 * RestClient.jsonConnect; any other value uses xmlConnect.
 */
package us.ixtaro.repl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.prefs.Preferences;

import org.cmdline.cmds.YQL;

import us.ixtaro.net.RestClient;

public class YQLReplImpl {
  private static final Preferences prefs = Preferences.userRoot().node(YQL.class.getName());
  private static final String baseURL = "http://query.yahooapis.com/v1/public/yql?q=";
  private static final String defaultFormat = "xml";
  private static final String communityTables = "&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";

  public static void main(String[] args) {
    String url, format;
    String stmt = null;
    if (args.length == 0) {
      return;
    }
    url = System.getProperty("yql.url", baseURL);
    url = prefs.get("url", url);
    format = System.getProperty("yql.format", defaultFormat);
    format = prefs.get("format", format);
    StringBuilder stmtBldr = new StringBuilder();
    for (String arg: args) {
      stmtBldr.append(arg).append(" ");
    }
    try {
      // The words are joined by single spaces and trimmed before encoding, so
      // {"select","*","from","t"} becomes "select+*+from+t".
      stmt = URLEncoder.encode(stmtBldr.toString().trim(), "UTF-8");
    } catch (UnsupportedEncodingException uee) {
      // UTF-8 is always supported
    }
    stmtBldr.setLength(0);
    stmtBldr.append(url).append(stmt);
    if (format.equals("json")) {
      stmtBldr.append("&format=json");
    }
    // The community tables parameter is appended on every request, after the optional format
    // parameter.
    stmtBldr.append(communityTables);
    System.out.println(stmtBldr.toString());
    if (format.equals("json")) {
      System.out.println(RestClient.jsonConnect(stmtBldr.toString(), false));
    } else {
      System.out.println(RestClient.xmlConnect(stmtBldr.toString(), false));
    }
  }
}
