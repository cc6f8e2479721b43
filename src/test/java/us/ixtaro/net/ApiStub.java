package us.ixtaro.net;

import java.lang.reflect.Field;

import us.ixtaro.Capture;

/**
 * Starts the stand-in web-API server (stubs/ApiServer, data stubs/api-data.json) once in the test
 * JVM and points the web clients' URL settings at it. Call it before anything loads AccuWeather,
 * Finnhub or YahooFinance: they read their setting once, when the class loads.
 */
public class ApiStub {
    private static String url;

    public static synchronized String start() throws Exception {
        if (url == null) {
            url = "http://127.0.0.1:" + Capture.out(() -> {
                try {
                    Class.forName("ApiServer").getMethod("main", String[].class).invoke(null, (Object) new String[]{"0"});
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }).trim();
            System.setProperty("accuweather.url", url + "/");
            System.setProperty("finnhub.url", url + "/api/v1/quote?symbol=");
            System.setProperty("yahoofinance.url", url + "/v6/finance/quote?region=US&lang=en&symbols=");
            System.setProperty("yql.url", url + "/v1/public/yql?q=");
        }
        // a client loaded earlier would go to its real host
        for (String[] f : new String[][]{{"quartz.AccuWeather", "serviceURL"}, {"quartz.Finnhub", "url"}, {"quartz.YahooFinance", "url"}}) {
            Field field = Class.forName("us.ixtaro." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            if (!((String) field.get(null)).startsWith(url))
                throw new IllegalStateException(f[0] + " was loaded before ApiStub.start()");
        }
        return url;
    }
}
