package us.ixtaro.osx;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.widgets.impl.StyledInterface;

import us.ixtaro.osx.eio.FileHelper;

/**
 * this is a OS X version of an attribute interrogation that can be invoked
 * from a command line.
 * <p>
 * This will either list the views and their attributes or get attributes.
 * Attribute values are turned into readable strings by converter Functions
 * looked up by "view:attr".
 * <p>
 * a. Attr with no args (or "-l") lists views and their attributes
 * b. Attr view:* file lists all of the attributes
 * c. Attr view:attr file lists just the value of "attr" for the "view"
 */
public class Attr implements StyledInterface{
	/**
	 * These styles are shared by all uses and are set up once when the class loads.
	 */
	private static final StyleContext sc = new StyleContext();
	private static final Style viewLabel = sc.addStyle("viewLabel", null);
	private static final Style viewName = sc.addStyle("viewName", null);
	private static final Style attrText = sc.addStyle("attrText", null);
	static {
		viewLabel.addAttribute(StyleConstants.Foreground, Color.blue);
		// The int is a packed RGB value: 39219 is 0x009933, which gives red 0, green 153 and blue
		// 51.
		viewName.addAttribute(StyleConstants.Foreground, new Color(39219));
		attrText.addAttribute(StyleConstants.Foreground, Color.darkGray);
	}
	/**
	 * the list of converter functions that can be used to transform an
	 * attribute objct into a readable string
	 */
	public static Function<Long, String> toOctal = Long::toOctalString;
	/**
	 * Only the low 32 bits of the Long reach osType.
	 */
	public static Function<Long, String> toOSType = Attr::osType;
	public static Function<Path[], String> toJoined = Arrays::toString;
	
	/**
	 * converters maps a converter name to its Function, attr2Converter maps
	 * a "view:attr" key to the converter name to use for that attribute.
	 */
	private final static HashMap<String, Function> converters = new HashMap<>();
	private final static HashMap<String, String> attr2Converter = new HashMap<>();
	static {
		converters.put("toOctal", toOctal);
		converters.put("toOSType", toOSType);
		converters.put("toJoined", toJoined);

		// Keys must match exactly the "view:attr" form built in getAttribute and readAttributes.
		attr2Converter.put("mac_ls:applications", "toJoined");
		attr2Converter.put("mac_cocoa:NSFilePosixPermissions", "toOctal");
		attr2Converter.put("mac_cocoa:NSFileHFSCreatorCode", "toOSType");
	}
	
	/**
	 * command line thing.
	 * @param args if no args or first is "-l", list the views and attributes
	 * else: 
	 * <br/>
	 * 1. if two args: view:attribute or view:* followed by the file
	 * <br/>
	 * 2. if three args: view, attribute and file
	 * @TODO we don't process multiple files on the command line
	 */
	public static void main(String[] args) {
		String fileName = null, view = null, attr = null;
		// Only 2 or 3 arguments set fileName, view and attr; "-l" or no arguments only lists, and
		// any other count is refused.
		if (args.length == 0 || args[0].equals("-l")) {
			// list views/attributes
			for (String v : FileHelper.getViews()) {
				System.out.println("View: " + v);
				for (String a : FileHelper.listAttributes(v)) {
					System.out.println("\t" + a);
				}
			}
			return;
		} else if (args.length == 2) {		
			if (args[0].indexOf(":") == -1 || args[0].endsWith(":")) {
				System.out.println("Attr: Invalid view:attribute");
				return;
			}
			// Only the first two parts are used. For example "a:b:c" gives view "a" and attr "b".
			String[] parts = args[0].split(":");
			view = parts[0];
			attr = parts[1];
			fileName = args[1];
		} else if (args.length == 3) {
			view = args[0];
			attr = args[1];
			fileName = args[2];
		} else {
			System.out.println("Attr: missing or invalid arguments");
			return;
		}
		Path path = Paths.get(fileName);
		if (!Files.exists(path)) {
			System.out.println("Attr: " + path + " doesn't exist");
			return;
		}
		try {
			// "*" asks for every attribute of the view.
			if (attr.equals("*")) {
				System.out.println(readAttributes(path, view));
			} else {
				System.out.println( view + ":" + attr + " = " + getAttribute(path, attr, view));
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	/**
	 * list the attributes in the view for the file
	 * @param p file to work on
	 * @param view view name
	 * @return either a string not found message or the Map of attributes
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Object readAttributes(Path p, String view) throws IOException {
		// The "view:*" form returns all attributes of the view as a map. A view the file system
		// does not support throws UnsupportedOperationException.
		Map<String, Object> attrs = new HashMap<>(Files.readAttributes(p, new StringBuilder(view).append(":*").toString()));
		if (attrs.size() == 0) {
			return new StringBuilder("Attr: no ").append(view).append(" attributes found")
					.append(" for ").append(p.toString()).toString();
		}
		// Each value is replaced in place by its string form. The key is rebuilt as "view:name" so
		// that registered converters apply.
		attrs.replaceAll((k,v) -> objToString(
				new StringBuilder(view).append(":").append(k).toString(), v));
		return attrs;
	}
	
	/**
	 * get a string representation of the attribute, converted if a converter
	 * is registered for the view and attribute, else its toString
	 * @param p file to access
	 * @param attr attribute name
	 * @param view view to interrogate
	 * @return the attribute in the view as a string, or a message if it is
	 * not available
	 * @throws IOException could not read file
	 */
	private static String getAttribute(Path p, String attr, String view) throws IOException {
		String key = new StringBuilder(view).append(":").append(attr).toString();
		// Files.getAttribute takes a single "view:attr" string, the same key used to look up
		// converters.
		Object o = Files.getAttribute(p, key);
		if (o == null) {
			return new StringBuilder("View: ").append(view).append(" Attr: ").append(attr).append(" attribute not available").toString();
		}
		return objToString(key, o);
	}
	
	/**
	 * convert the object to a printable string
	 * @param key view:attr
	 * @param o object to convert
	 * @return string version converted if necessary
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String objToString(String key, Object o) {
		// Attributes with no registered converter fall back to toString.
		if (attr2Converter.containsKey(key)) 
			return (String) converters.get(attr2Converter.get(key)).apply(o);
		else 
			return o.toString();
	}

	/**
	 * get an object from a file attribute, optionally apply some form
	 * of conversion to make it more readable
	 * @param p file to read
	 * @param attr the attribute to read
	 * @param view the specific view for the attribute
	 * @param convert function applied to the attribute's string form
	 * @return the result of the convert function
	 * @throws IOException can't read the file
	 */
	public static Object getAttribute(Path p, String attr, String view, Function<Object, Object> convert) throws IOException {
		// convert receives the string produced by getAttribute, not the raw attribute value.
		return convert.apply(getAttribute(p, attr, view));
	}
	
    /**
     * Writes i big-endian into four bytes starting at index. For example 0x41424344 becomes 41 42
     * 43 44, so a must have room for index+3.
     */
    static final void pokeInt(byte[] a, int index, int i) {
        a[index+ 0] = (byte) (i >> 24);
        a[index+ 1] = (byte) (i >> 16);
        a[index+ 2] = (byte) (i >> 8);
        a[index+ 3] = (byte) (i >> 0);
    }
	
	/**
	 * convert a long into a string OSType
	 * @param l the four character code as a number
	 * @return OSType value as a four character string
	 */
	final static String osType( long l ) {
	    byte[] b = new byte[ 4 ];
	    pokeInt(b, 0, (int) l );
	    // The bytes are decoded with the platform default charset.
	    return new String(b);
	}

	/**
	 * returns null which means we have no style for this list
	 */
	@Override
	public String getStyleName() {
		return null;
	}

	/**
	 * two styles for this one. view name and other (the attribute name and
	 * it's value)
	 */
	@Override
	public boolean style(String elem, DefaultStyledDocument doc, int position) {
		// This relies on the "View: " prefix printed by main. The five-character label is styled,
		// the space at offset 5 is skipped, and the name runs from offset 6 to the end. For
		// example "View: posix" styles offsets 0-4 and 6-10.
		if (elem.startsWith("View:")) {
			doc.setCharacterAttributes(position, 5, viewLabel, false);
			doc.setCharacterAttributes(position+6, elem.length()-6, viewName, false);
		} else {
			doc.setCharacterAttributes(position, elem.length(), attrText, false);
		}
		// Always reports that the element was styled.
		return true;
	}

}
