package us.ixtaro.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a simple rest interface for JSON and XML structured data
 * <p>
 * requires apache httpcore and httpclient. json.org
 */
public class RestClient {
	/**
	 * A URL must be given as args[0]. Verbose is passed as true.
	 */
	public static void main(String[] args) {
		System.out.println(connect(args[0], true));
	}
	
    /**
     * Each line gets "\n" appended, so "\r\n" endings become "\n" and a non-empty result always
     * ends with a newline. The stream is closed here, even after a read error.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    
    /**
     * intended for calls for rest services
     * @param url the url of the service
     * @return JSONObject built from the result
     */
    public static JSONObject jsonConnect(String url) {
    	// Same as jsonConnect(url, true).
    	return jsonConnect(url, true);
    }
    
    /**
     * intended for calls for rest services 
     * @param url the url of the service
     * @param verbose currently unused
     * @return String in xml format. ready to convert
     */
    public static String xmlConnect(String url, boolean verbose) {
    	// Returns the raw body unparsed; no XML handling is done here.
    	return connect(url, verbose);
    }
    
    /**
     * intended for calls for rest services 
     * @param url the url of the service
     * @param verbose currently unused
     * @return the response body, or null if there was none or an IOException
     */
    private static String connect(String url, boolean verbose) {
        InputStream instream = null;
        String result = null;
        try {
            // Create a new HttpClient and Get request
            try (final CloseableHttpClient client = HttpClientBuilder.create().build()) {
            	HttpGet request = new HttpGet(url);
            	CloseableHttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    instream = entity.getContent();
                    result= convertStreamToString(instream);
                    // The stream was already closed by convertStreamToString; this is a second
                    // close.
                    instream.close();
                    return result;
                }
            }
        } catch (IOException ioex) {
    		System.out.println("DEBUG RSS " + ioex.getMessage());
        }
        return null;
    }

    /**
     * does the same thing a connect(url) followed by creating a JSONArray
     * @param url as used by JSON array and object calls
     * @return JSONArray of the JSON in the result
     */
	public static JSONArray jsonArrayConnect(String url) {
		return jsonArrayConnect(url, true);
	}

    /**
     * does the same thing a connect(url) followed by creating a JSONArray
     * @param url as used by JSON array and object calls
     * @param verbose currently unused
     * @return JSONArray of the JSON in the result
     */
	public static JSONArray jsonArrayConnect(String url, boolean verbose) {
		String result = connect(url, verbose);
		// Only the first character is checked, so a body with leading whitespace is rejected even
		// if it is a valid array. No body at all is rejected too.
		if (result == null || !result.startsWith("[")) {
			System.out.println("Non-JSON Array result: " + result);
			// A non-array body throws, while a malformed array returns null; callers must handle
			// both outcomes.
			throw new IllegalStateException("Non-JSON Array result");
		}
		JSONArray array;
		try {
			array = new JSONArray(result);
			return array;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
     * does the same thing a xmlConnect(url) followed by creating a JSONObject
	 * @param url intended for calls for rest services
	 * @param verbose currently unused
	 * @return JSONObject from the string
	 */
	public static JSONObject jsonConnect(String url, boolean verbose) {
		String result = connect(url, verbose);
		// Only the first character is checked; leading whitespace, or no body at all, makes the
		// body count as non-JSON.
		if (result == null || !result.startsWith("{")) {
			System.out.println("Non-JSON result: " + result);
			// A non-object body throws, while a malformed object returns null below.
			throw new IllegalStateException("Non-JSON result");
		}
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			return obj;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
