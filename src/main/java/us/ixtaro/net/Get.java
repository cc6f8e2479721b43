package us.ixtaro.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * get a URL and write it into a file or to the console. Only good for text.
 * If the target is a directory, the filename is based on the URL. Only one
 * URL can be passed in at a time.
 */
public class Get {

	/**
	 * entry point to program
	 * @param args command line args which are URL and optional target
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Get: invalid or missing args");
			return;
		}		
		try {
			URL url = new URL(args[0]);
			if (args.length == 1) {
				getURL(url, null);
			} else {
				getURL(url, args[1]);
			}
		} catch (MalformedURLException e) {
			System.out.println(args[0] + " is not a valid URL");
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}
	
	/**
	 * get a url and write it to a file, a directory or the console
	 * @param url the resource to get
	 * @param dir where to write it if not the console
	 * @throws IOException oops
	 */
	public static void getURL(URL url, String dir) throws IOException {
		// The content length comes from this connection, while the body is read through a second
		// connection opened by openStream.
		URLConnection uc = url.openConnection();
		// -1 means the server sent no length, and the check below is then skipped.
		int urlLen = uc.getContentLength();
		BufferedReader in = new BufferedReader(
				new InputStreamReader(
				url.openStream()));
		String inputLine;
		StringBuilder sb = new StringBuilder();
		try {
			while ((inputLine = in.readLine()) != null) {
				if (dir == null) {
					System.out.println(inputLine);
				} else {
					// readLine strips line terminators, so each line gets "\n" back. The length
					// compared below counts chars, not bytes.
					sb.append(inputLine).append("\n");
				}
			}
		} finally {
			in.close();
		}
		if (dir == null) return;
		if (urlLen != -1 && sb.length() != urlLen) {
			StringBuilder err = new StringBuilder("Get:mismatch on length");
			err.append("Expected ").append(urlLen);
			err.append(" got ").append(sb.length());
			System.err.println(err);
		}
		// The file is always written as UTF-8, whatever the source encoding was.
		byte data[] = sb.toString().getBytes("UTF-8");
		File filePath = new File(dir);
		// if it's a directory-file system handles formatting to add File.separator
		if (filePath.isDirectory()) { 
			// A URL that ends in "/" is named after its last folder, or after its host.
			String ufile = url.getFile().replaceAll("/+$", "");
			// lastIndexOf accepts char or a String
			ufile = ufile.isEmpty() ? url.getHost() : ufile.substring(ufile.lastIndexOf('/')+1);
			// now do the desired behaviour of creating a file under a directory
			filePath = new File(dir, ufile);
		} 
		// An existing file of the same name is overwritten.
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			fos.write(data);
			fos.flush();
		} finally {
			fos.close();
		}
	}
	
}
