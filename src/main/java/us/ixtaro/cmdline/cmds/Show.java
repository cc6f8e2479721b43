/*
 * Implements a "show" command that prints diagnostic sections about the running JVM and
 * application, and colors its own banner lines in a styled text view. main resets the static
 * state, then reads each argument as a section keyword, a "-" or "--" switch cluster, a "?"
 * request or a system property name. After parsing it prints the chosen sections in a fixed order,
 * then any single properties asked for. All state lives in static fields, so initVars must run at
 * the start of every call.
 */
package us.ixtaro.cmdline.cmds;

import java.awt.Color;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.security.Provider;
import java.security.Security;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.widgets.impl.StyledInterface;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

public class Show implements StyledInterface
{

/**
 * Section flags set by keywords or switches during parsing; each one selects a say method that
 * runs after parsing ends.
 */
static boolean cPath = false;
static boolean props = false;
static boolean env = false;
static boolean where = false;
static boolean registries = false;
static boolean security = false;
static boolean vols = false;

/**
 * Count of unrecognized arguments or switches; a nonzero value after any argument stops parsing,
 * except in the registry host case in main.
 */
static int pErr = 0;
 
/**
 * RMI registry host; empty means sayRegistry falls back to the local host address.
 */
static String host = "";

/**
 * Requested system properties keyed by name, each value already formatted as "name: value"; a
 * repeated name collapses to one entry, and printing follows the table's enumeration order, which
 * need not match argument order.
 */
static Hashtable<String, String> ph = new Hashtable<String, String>();

/**
 * Marker, set to not-null while a special section is being shown
 */
static String current = null;
private static final StyleContext sc = new StyleContext();
/**
 * Styles used by style(): blue for the asterisk runs, red for the banner text between them.
 */
private static final Style asteriks = sc.addStyle("asteriks", null);
private static final Style header = sc.addStyle("header", null);

static {
	asteriks.addAttribute(StyleConstants.Foreground, Color.blue);
	header.addAttribute(StyleConstants.Foreground, Color.red);
}
 
public static void main(String[] args)
{

	// Static fields keep their values between calls when main runs more than once in one JVM, so
	// they are cleared first.
	initVars();
	int argcnt = args.length;

	// default mode for NO args:
	if (argcnt < 1)
	{
		System.out.println("Nothing to show");
		sayOptions();
		return;
	}

	// Keywords match case-insensitively, while "?" and property names match exactly; a keyword
	// never reaches the property lookup.
	for (int i = 0; i < argcnt; i++)
	{
		if (args[i].toLowerCase().equals("classpath"))
			cPath = true;
		else if (args[i].toLowerCase().equals("properties"))
			props = true;
		else if (args[i].toLowerCase().equals("env"))
			env = true;
		else if (args[i].toLowerCase().equals("where"))
			where = true;
		else if (args[i].toLowerCase().equals("registries"))
			registries = true;
		else if (args[i].toLowerCase().equals("security"))
			security = true;
		else if (args[i].toLowerCase().equals("vols"))
			vols = true;
		else if (args[i].equals("?"))
			sayOptions();
		else if (args[i].startsWith("--"))
			gnuType(args[i]);
		else if (args[i].startsWith("-"))
			unixType(args[i]);
  		else 
			{
				// Any other word is treated as a system property name; a property that is not set
				// counts as an error instead of printing null.
				String prop = System.getProperty(args[i]);
				if (prop == null)
					pErr++;
				else
					ph.put(args[i], args[i] + ": " + prop);
			}
		if (pErr > 0)
		{
			// The first unknown word after "registries" becomes the host, so "show registries
			// somehost" lists that host's registry, but "show somehost registries" fails because
			// the flag is not yet set when the word is seen; a second unknown word is rejected
			// because host is no longer empty.
			if (registries && pErr == 1 && host.equals(""))
			{
				host = args[i];		// ok for registries
				pErr = 0;
				continue;
			}
			// Parsing stops at the first bad argument, so no section prints even if earlier
			// arguments were valid.
			System.out.println("Unknown argument " + args[i]);
			sayOptions();
			return;
		}
	}

	// Sections print in this order whatever order the arguments came in.
	if (props)
		saySysProps();
	if (cPath)
		sayClassPath();
	if (env)
		sayEnv();
	if (registries)
		sayRegistry();
	if (security)
		saySecurity();
	if (vols)
		sayVols();
	if (where)
		sayWhere();
	if (ph.isEmpty())
		return;

	Enumeration<String> plist = ph.elements();
	while (plist.hasMoreElements())
		System.out.println(plist.nextElement());
}

private static void initVars()
{
	cPath = false;
	props = false;
	env = false;
	where = false;
	security = false;
	vols = false;
	registries = false;

	pErr = 0;
	host = "";

	ph.clear();
}

public static void sayOptions()
{
	System.out.println("***** Options *****");
	System.out.println(" show [ vols classpath   env properties security where singleton_system_property(s)]");
	System.out.println(" switches [[-]-c   [-]-p      [-]-e [-]-w]");
	System.out.println("*****");
}

public static void gnuType(String arg)
{
	// Dropping one dash turns "--cp" into "-cp", which unixType parses like a single-dash cluster,
	// so long options are read as character clusters too.
	unixType(arg.substring(1));																			// strip off the leading "-"
}

public static void unixType(String arg)
{
	// Each character after the dash is its own switch, e.g. "-cpe" sets classpath, properties and
	// env; the first unknown character stops the scan and leaves flags set by earlier characters.
	String parsee = arg.substring(1);
	for (int i = 0; i < parsee.length(); i++)
	{
		if (parsee.charAt(i) == 'c')
			cPath = true;
		else if (parsee.charAt(i) == 'p')
			props = true;
		else if (parsee.charAt(i) == 'e')
			env = true;
		else if (parsee.charAt(i) == 'w')
			where = true;
		else
		{
			pErr++;
			System.out.println("Unknown switch: " + parsee.charAt(i));
			return;
		}
	}
}

public static void sayClassPath()
{
	StringTokenizer defC = new StringTokenizer(System.getProperty("java.class.path"),
											   System.getProperty("path.separator"));
	// The token count is taken once up front, and the loop draws exactly that many tokens.
	int num_defC = defC.countTokens();
	System.out.println("***** Class Paths *****");
	for (int i = 0; i < num_defC; i++)
		System.out.println("     " + defC.nextToken());
	System.out.println("*****");
}

public static void saySysProps()
{
	System.out.println("***** System Properties *****");
	// The live system properties become defaults of an empty set, and list() includes defaults
	// when printing.
	Properties props = new Properties(System.getProperties());
	props.list(System.out);
	System.out.println("*****");
}


public static void sayEnv()
{

	System.out.println("***** Current Environment *****");
	String osName = System.getProperty("os.name");

	System.out.println("Java Version: " + System.getProperty("java.version"));
	System.out.println("Java Class API: " + System.getProperty("java.class.version"));
	System.out.println("Java Compiler: " + System.getProperty("java.compiler"));

	System.out.println("Operating System: " + osName);
	System.out.println("Machine Architecture: " + System.getProperty("os.arch"));
	System.out.println("Operating System version: " + System.getProperty("os.version"));
	// The MRJ version line prints only when os.name is exactly "macos" or "Mac OS".
	if (osName.equals("macos") || osName.equals("Mac OS"))
		System.out.println("MRJ Version : " + System.getProperty("mrj.version"));
	System.out.println("*****");
}

public static void sayWhere()
{
	// current holds "where" only while this section prints and is set back to null at the end.
	current = "where";
	System.out.println("***** Current Property Directories *****");
	System.out.println("User: (user.dir)\t" + System.getProperty("user.dir"));
	System.out.println("Home: (user.home)\t" + System.getProperty("user.home"));
	System.out.println("Java Home: (java.home)\t" + System.getProperty("java.home"));
	System.out.println("*****");
	System.out.println("***** Current Application Directories *****");
	// Each lookup goes through getApplication, which also installs the desktop open-files handler
	// and throws IllegalStateException for an unsupported OS name.
	System.out.println("DOCUMENTS\t" + Application.getApplication().getFolder(DataTypes.DOCUMENTS));
	System.out.println("USER\t\t" + Application.getApplication().getFolder(DataTypes.USER));
	System.out.println("PERMANENT\t" + Application.getApplication().getFolder(DataTypes.PERMANENT));
	System.out.println("LOG\t\t" + Application.getApplication().getFolder(DataTypes.LOG));
	current = null;
}

public static void saySecurity()
{
	try
	{
		// Prints each installed provider, then its property keys indented by a tab; any exception
		// is printed in place of the rest of the listing.
		Provider[] p = Security.getProviders();
		for (int i = 0; i < p.length; i++)
		{
			System.out.println(p[i]);
			Enumeration<?> e = p[i].keys();
			while (e.hasMoreElements())
				System.out.println("\t" + e.nextElement());
		}
	} catch (Exception e)
	{
		System.out.println(e);
	}
}

public static void sayVols()
{
	try
	{
		// The volume lister is loaded by reflection, so Show links without it; any failure,
		// including a missing class or an error inside volInfo, gives the single "not available"
		// message.
		Class<?> c = Show.class.getClassLoader().loadClass("macnative.jnidirect.files.Volumes");
		Method m = c.getMethod("volInfo");
		m.invoke(null);
	} catch (Throwable tossed)
	{
		System.out.println("show: sayVols native interface not available");
		return;
	}
}

public static void sayRegistry()
{

	// With no host from the arguments, the local host's IP address is used and stored in host.
	if (host.equals(""))
		try
		{
			InetAddress inetaddr = InetAddress.getLocalHost();
			host = inetaddr.getHostAddress();
		} catch (UnknownHostException uhe)
		{
			System.out.println("Unknown host");
			return;
		}

	String url = "rmi://" + host + "/";

	try
	{
		String[] remotes = Naming.list(url);
		for (int i = 0; i < remotes.length; i++)
			System.out.println(remotes[i]);
	} catch (RemoteException rex)
	{
		rex.printStackTrace();
	} catch (MalformedURLException mue)
	{
		mue.printStackTrace();
	}
}

@Override
public String getStyleName() {
	return null;
}

/**
 * When a line contains the "*****" marker, its first five characters turn blue; if a second marker
 * follows, the rest turns red and the last five blue again, so "***** Options *****" (19
 * characters) gets blue 0-4, red 5-13, blue 14-18. Always returns true.
 */
@Override
public boolean style(String text, DefaultStyledDocument doc, int start) {
	// Use this method if it is easier to set all attributes at once.
	// In this method you determine what part of the String should be colored.
	// When done, obtain the Part of the specified String and use the provided
	// AttributeSet with:
	//	
	// doc.setCharacterAttributes( start + offset, length, set, false);
	//
	// Note that the offset is the position within the line.
	int idx = text.indexOf("*****");
	if (idx > -1) {	// OK we have the START of header
		doc.setCharacterAttributes(start, 5, asteriks, false);
		int nextidx = text.indexOf("*****", idx+5);
		// Red is first laid over everything after the first five characters, then the last five
		// are repainted blue, so these two calls must stay in this order.
		if (nextidx > -1) {	// OK found end too, we'll assume our work here is done..
			doc.setCharacterAttributes(start+5, text.length()-5, header, false);
			doc.setCharacterAttributes(start + text.length()-5, 5, asteriks, false);
		}
	}
	return true;
}

}	// Show class
