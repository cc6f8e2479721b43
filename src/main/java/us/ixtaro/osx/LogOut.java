package us.ixtaro.osx;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

/**
 * The log stream of the program: one per JVM, appending with autoflush to HalfPipe.log in the
 * LOG folder.
 */
public class LogOut {

	private static PrintStream instance = null;

	/**
	 * @return the log stream, opened on first use; System.out if the log file cannot be opened
	 */
	public static synchronized PrintStream getInstance() {
		if (instance == null) {
			try {
				instance = new PrintStream(new FileOutputStream(Application.getApplication(true)
						.getFolder(DataTypes.LOG).resolve("HalfPipe.log").toFile(), true), true);
			} catch (FileNotFoundException fnex) {
				fnex.printStackTrace();
				instance = System.out;
			}
		}
		return instance;
	}
}
