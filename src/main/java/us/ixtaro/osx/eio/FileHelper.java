package us.ixtaro.osx.eio;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

/**
 * File attribute views, and the macOS commands open and osascript for opening files, quitting
 * applications and finding a file's default application.
 */
public class FileHelper {

	/**
	 * @return the names of the attribute views the default file system supports
	 */
	public static Set<String> getViews() {
		return FileSystems.getDefault().supportedFileAttributeViews();
	}

	/**
	 * @param view a view name from getViews
	 * @return the view's attribute names, as read from the home directory
	 */
	public static Set<String> listAttributes(String view) {
		try {
			return Files.readAttributes(Paths.get(System.getProperty("user.home")), view + ":*").keySet();
		} catch (IOException ioex) {
			throw new UncheckedIOException(ioex);
		}
	}

	/**
	 * open the file with its default application
	 */
	public static void open(String file) throws IOException {
		System.out.print(run("open", file));
	}

	/**
	 * open the file with the application app
	 */
	public static void open(File file, File app) throws IOException {
		System.out.print(run("open", "-a", app.getPath(), file.getPath()));
	}

	/**
	 * ask the application to quit
	 */
	public static void quit(String app) throws IOException {
		System.out.print(run("osascript", "-e", "quit app \"" + app + "\""));
	}

	/**
	 * @return the path of the application that opens the file by default
	 */
	public static String getDefaultApplication(File file) throws IOException {
		return run("osascript", "-l", "JavaScript", "-e", "function run(argv) { ObjC.import('AppKit');"
				+ " return $.NSWorkspace.sharedWorkspace.URLForApplicationToOpenURL($.NSURL.fileURLWithPath(argv[0])).path.js }",
				file.getAbsolutePath()).trim();
	}

	/**
	 * runs the command and answers its standard output
	 * @throws IOException with the command's error text when it fails
	 */
	private static String run(String... command) throws IOException {
		Process p = new ProcessBuilder(command).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.onExit().join().exitValue() != 0)
			throw new IOException(command[0] + ": " + err.trim());
		return out;
	}
}
