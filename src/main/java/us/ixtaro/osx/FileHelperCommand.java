/*
 * Command-line front end that splits the arguments into an action name and its parameters, then
 * dispatches them to FileHelper calls. It prints a message for bad argument counts and a stack
 * trace on IOException.
 */
package us.ixtaro.osx;

import java.io.File;
import java.io.IOException;

import us.ixtaro.osx.eio.FileHelper;

/**
 * command line for FileHelper API
 */
public class FileHelperCommand {
	/**
	 * entry point to the program
	 * @param args the FileHelper action followed by its parameters
	 */
	public static void main(String[] args) {
		// Every action reads at least one parameter, so fewer than two arguments stop here.
		if (args.length < 2) {
			System.out.println("FileHelperCommand: missing arguments");
			return;
		}
		String action = args[0];
		String[] parms = new String[args.length-1];
		System.arraycopy(args, 1, parms, 0, parms.length);
		try {
			if (action.equals("open")) {
				// Open accepts only one or two parameters.
				if (parms.length == 1) {
					FileHelper.open(parms[0]);
				} else if (parms.length == 2) {
					FileHelper.open(new File(parms[0]), new File(parms[1]));
				} else {
					System.out.println("FileHelperCommand: open invalid argument(s)");
				}
			} else if (action.equals("quit")) {
				if (parms.length == 1) {
					FileHelper.quit(parms[0]);
				} else {
					System.out.println("FileHelperCommand: quit invalid argument(s)");
				}
			} else if (action.equals("app")) {
					// No count check here, so any parameters after the first are ignored.
					System.out.println(FileHelper.getDefaultApplication(new File(parms[0])));
			} else if (action.equals("apps")) {
				
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}
}
