package us.ixtaro.osx.eio;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

/**
 * Finds the standard folders that Apple's com.apple.eio.FileManager used to find. Only the user
 * domain's Application Support (asup) and Logs (logs) folders are known.
 */
public class FileManager {

	/**
	 * Apple's value for the user domain.
	 */
	public static final short kUserDomain = -32763;

	/**
	 * @param type a four character code, for example "asup"
	 * @return its characters as a big-endian int, the inverse of Attr.osType
	 */
	public static int OSTypeToInt(String type) {
		return ByteBuffer.wrap(type.getBytes()).getInt();
	}

	/**
	 * @param domain the domain, kUserDomain
	 * @param type the folder's four character code as an int
	 * @return the folder's path
	 * @throws FileNotFoundException for another domain, an unknown type, or a folder that does
	 * not exist
	 */
	public static String findFolder(short domain, int type) throws FileNotFoundException {
		String name = domain != kUserDomain ? null : type == OSTypeToInt("asup") ? "Application Support"
				: type == OSTypeToInt("logs") ? "Logs" : null;
		if (name == null)
			throw new FileNotFoundException("FileManager: no folder of type " + type + " in domain " + domain);
		File f = new File(new File(System.getProperty("user.home"), "Library"), name);
		if (!f.isDirectory())
			throw new FileNotFoundException("FileManager: " + f + " does not exist");
		return f.getPath();
	}
}
