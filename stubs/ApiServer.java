/*
 * Routes every request by path prefix through one handler and builds each answer from the shared
 * data loaded in main. Any non-empty apikey or token is accepted, and any x-api-key header at all
 * for the quote path, whereas the real services check the key against an account.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the web APIs of AccuWeather, Finnhub, Yahoo Finance and YQL, on the loopback
 * address only, each at its own request path, so accuweather.url, finnhub.url, yahoofinance.url
 * and yql.url can all name this one server. Answers are computed from the request and the data
 * file (cities with their weather, prices per symbol, YQL tables), and carry the fields the
 * project's clients read. Prints the bound port, then each request line it serves.
 * <p>
 * java -cp "target/stubs:target/lib/*" ApiServer PORT [DATA_FILE]   (PORT 0 picks a free one;
 * DATA_FILE defaults to stubs/api-data.json in the working directory)
 */
public class ApiServer {
    static JSONObject data;

    /** An error answer: status and message. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        data = new JSONObject(Files.readString(Path.of(args.length > 1 ? args[1] : "stubs/api-data.json")));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", ApiServer::serve);
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    static void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        System.out.println(ex.getRequestMethod() + " " + uri + " " + ex.getProtocol());
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String p : uri.getRawQuery().split("&")) {
                String[] kv = p.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        int status = 200;
        Object body;
        try {
            body = answer(uri.getPath(), q, ex.getRequestHeaders().getFirst("x-api-key"));
        } catch (Fail fail) {
            status = fail.status;
            body = new JSONObject().put("error", fail.getMessage());
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof String ? "text/xml" : "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static Object answer(String path, Map<String, String> q, String yahooKey) {
        JSONObject quotes = data.getJSONObject("quotes");
        if (path.startsWith("/v6/finance/quote")) {
            if (yahooKey == null) throw new Fail(403, "Forbidden");
            JSONArray result = new JSONArray();
            for (String symbol : q.get("symbols").split(",")) {
                JSONObject p = quotes.optJSONObject(symbol);
                if (p == null) continue;
                double c = p.getDouble("c"), pc = p.getDouble("pc");
                result.put(new JSONObject().put("regularMarketPrice", c).put("regularMarketPreviousClose", pc)
                        .put("regularMarketChange", c - pc).put("regularMarketChangePercent", (c - pc) / pc * 100)
                        .put("regularMarketVolume", p.getLong("v")));
            }
            return new JSONObject().put("quoteResponse", new JSONObject().put("result", result));
        }
        if (path.startsWith("/api/v1/quote")) {
            if (q.getOrDefault("token", "").isEmpty()) throw new Fail(401, "Please use an API key.");
            JSONObject p = quotes.optJSONObject(q.get("symbol"));
            if (p == null) throw new Fail(404, "Unknown symbol " + q.get("symbol"));
            JSONObject quote = new JSONObject(p, "c", "h", "l", "o", "pc");
            double d = p.getDouble("c") - p.getDouble("pc");
            return quote.put("d", d).put("dp", d / p.getDouble("pc") * 100);
        }
        if (path.startsWith("/v1/public/yql")) {
            Matcher m = Pattern.compile("select \\* from ([\\w.]+)(?: where (\\w+) *= *'([^']*)')?",
                    Pattern.CASE_INSENSITIVE).matcher(q.getOrDefault("q", "").trim());
            // Only "select * from TABLE", optionally with one "where COLUMN = 'VALUE'", is
            // understood here; real YQL accepted a far wider query language, including field
            // lists, joins and several conditions.
            if (!m.matches()) throw new Fail(400, "Query syntax error: " + q.get("q"));
            JSONObject table = data.getJSONObject("yql").optJSONObject(m.group(1));
            if (table == null) throw new Fail(400, "No definition found for Table " + m.group(1));
            String item = table.keys().next();
            JSONArray rows = new JSONArray();
            for (Object row : table.getJSONArray(item)) {
                if (m.group(2) == null || m.group(3).equals(((JSONObject) row).optString(m.group(2)))) rows.put(row);
            }
            JSONObject results = rows.isEmpty() ? null : new JSONObject().put(item, rows);
            if ("json".equals(q.get("format"))) {
                return new JSONObject().put("query", new JSONObject().put("count", rows.length())
                        .put("results", results == null ? JSONObject.NULL : results));
            }
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query count=\"" + rows.length() + "\"><results>"
                    + (results == null ? "" : XML.toString(results)) + "</results></query>\n";
        }
        // AccuWeather from here on
        if (q.getOrDefault("apikey", "").isEmpty()) throw new Fail(401, "Api Authorization failed");
        if (path.startsWith("/locations/v1/cities/search")) {
            JSONArray found = new JSONArray();
            for (Object o : data.getJSONArray("cities")) {
                JSONObject city = (JSONObject) o;
                if (city.getString("name").toLowerCase().contains(q.getOrDefault("q", "").toLowerCase())) {
                    found.put(new JSONObject().put("Key", city.getString("Key")).put("GeoPosition",
                            new JSONObject(city, "Latitude", "Longitude")));
                }
            }
            return found;
        }
        String[] seg = path.split("/");
        JSONObject city = null;
        for (Object o : data.getJSONArray("cities")) {
            if (((JSONObject) o).getString("Key").equals(seg[seg.length - 1])) city = (JSONObject) o;
        }
        if (city == null) throw new Fail(400, "Invalid location key " + seg[seg.length - 1]);
        if (seg[1].equals("currentconditions")) {
            JSONObject now = precip(city.getJSONObject("current"));
            double c = city.getJSONObject("current").getDouble("C");
            now.remove("C");
            return new JSONArray().put(now.put("Temperature", new JSONObject().put("Metric", temp(c, "C"))
                    .put("Imperial", temp(Math.round(c * 9 / 5 + 32), "F"))));
        }
        // forecasts/v1/hourly/Nhour/KEY or forecasts/v1/daily/Nday/KEY: N entries, the city's
        // data repeated as needed
        int n = Integer.parseInt(seg[4].replaceAll("\\D", ""));
        JSONArray src = city.getJSONArray(seg[3]), out = new JSONArray();
        long epoch = LocalDate.now().atTime(7, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        for (int i = 0; i < n; i++) {
            JSONObject e = src.getJSONObject(i % src.length());
            if (seg[3].equals("hourly")) {
                JSONObject hour = precip(e);
                out.put(hour.put("Temperature", temp(hour.remove("F"), "F")));
            } else {
                out.put(new JSONObject().put("EpochDate", epoch + i * 86400L)
                        .put("Temperature", new JSONObject().put("Minimum", temp(e.get("Min"), "F"))
                                .put("Maximum", temp(e.get("Max"), "F")))
                        .put("Day", precip(e.getJSONObject("Day"))).put("Night", precip(e.getJSONObject("Night"))));
            }
        }
        if (seg[3].equals("hourly")) return out;
        return new JSONObject().put("Headline", new JSONObject().put("Text", city.getString("Headline")))
                .put("DailyForecasts", out);
    }

    /** A copy of a weather entry, HasPrecipitation telling whether it names a PrecipitationType. */
    static JSONObject precip(JSONObject entry) {
        return new JSONObject(entry.toMap()).put("HasPrecipitation", entry.has("PrecipitationType"));
    }

    static JSONObject temp(Object value, String unit) {
        return new JSONObject().put("Value", value).put("Unit", unit);
    }
}
