package us.ixtaro.net;

import java.io.InputStream;

import javax.swing.JOptionPane;

/**
 * DNS availability check. Each run pings the next site out of a small
 * rotating set. When scheduled, a failure to resolve the host is reported to
 * the user once and the system property "DNS.avail" is set to false; when
 * resolution works again the user is told and the property is reset to true.
 */
public class DNSCheck {
	static {
		// Starts as true so that the first scheduled failure in this JVM triggers the dialog.
		System.setProperty("DNS.avail","true");
	}
	/**
	 * used to rotate sites.
	 */
	private static int siteIdx = 0;
	/**
	 * run from the command line for testing, or scheduled with "-s" to
	 * update the system property "DNS.avail" and notify the user.
	 * @param args command line args
	 */
	public static void main(String[] args) {
		boolean scheduled = false;
		boolean winOS = System.getProperty("os.name").startsWith("Windows");
		// Boolean.getBoolean reads the system property set above, not a command line argument.
		boolean priorAvail =Boolean.getBoolean("DNS.avail");
		String[] sites = {"www.google.com", "www.apple.com", 
			"www.microsoft.com", "www.amazon.com", "www.yahoo.com"};
		if (args.length > 0) {
			int idx = 0;
			// "-s" is recognised only as the first argument.
			if (args[idx].equals("-s")) {
				scheduled = true;
				idx++;
			}
		}
		String response = null;
		if (winOS) {
			response = rtexec(new String[]{"ping", sites[siteIdx]});
		} else {
			// "-c 1" makes non-Windows ping send a single packet and exit.
			response = rtexec(new String[]{"ping", "-c", "1", sites[siteIdx]});
		}
		// siteIdx is static, so the rotation only carries over between calls to main within the
		// same JVM. After five calls it is back at the first site.
		siteIdx++;
		if (siteIdx == sites.length) {
			siteIdx = 0;
		}
		if (scheduled) {
			// Failure is detected by ping's wording for an unknown host on macOS, Linux and
			// Windows. The "-" that rtexec returns on error counts as available.
			if (response.contains("cannot resolve") || response.contains("Name or service not known")
					|| response.contains("Temporary failure in name resolution")
					|| response.contains("could not find host")) {
				// The dialog appears only on a change of state, so repeated failures or successes
				// stay silent.
				if (priorAvail) {
					JOptionPane.showMessageDialog(null, "The Domain Name Servers "
							+ "appear to be unavailable");
					System.setProperty("DNS.avail","false");
				}
			} else if (!priorAvail) {
				JOptionPane.showMessageDialog(null, "DNS availability reset");
				System.setProperty("DNS.avail","true");
			}
		} else {
			System.out.println(response);
		}
	}

	/**
	 * run a command with Runtime.exec and return its output. Used for the
	 * ping command.
	 * @param args command, args and their args
	 * @return output of the command, or "-" on failure.
	 */
	private static String rtexec(String[] args) {
		try {
			StringBuffer execout = new StringBuffer();
			Process proc = Runtime.getRuntime().exec(args);
			proc.waitFor();
			InputStream inout = proc.getInputStream();
			InputStream inerr = proc.getErrorStream();
			int lenerr, lenout;
			byte buffer[] = new byte[256];
			// Reads alternate between the error and output streams in 256-byte chunks, so their
			// text can interleave. The loop ends only once both streams report end of stream.
			while (true) {
				lenerr = inerr.read(buffer, 0, buffer.length);
				if (lenerr > 0)
					execout.append(new String(buffer, 0, lenerr));
				lenout = inout.read(buffer, 0, buffer.length);
				if (lenout > 0) 
					execout.append(new String(buffer, 0, lenout));
				if (lenerr < 0 && lenout < 0) break;
			}
			return execout.toString();
		} catch (Throwable tossed) {
			tossed.printStackTrace();
			return "-";
		}
	}
}
