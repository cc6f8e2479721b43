package us.ixtaro.win;

import java.awt.desktop.OpenFilesHandler;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

/**
 * Windows version of the Application class interface. The folders are named as on Linux; USER
 * sits in %APPDATA%, or in the home directory where APPDATA is not set.
 */
public class WinApplication extends Application {

	/**
	 * Windows supplies no open-files handler; callers get null.
	 */
	@Override
	public OpenFilesHandler getOpenFilesHandler() {
		return null;
	}

	@Override
	protected void doDropped(File[] dropped) {
		// nop
	}

	@Override
	public Path getFolder(DataTypes option) {
		// Any failure is printed and ends in the null return below.
		try {
		String appData = System.getenv("APPDATA");
		Path user = Paths.get(appData != null ? appData : System.getProperty("user.home"), ".HalfPipe");
		if (option == DataTypes.USER) {
			if (Files.notExists(user))
				Files.createDirectories(user);
			return user;
		} else if (option == DataTypes.PERMANENT) {
			throw new UnsupportedOperationException("PERMANENT not currently available for Windows");
		} else if (option == DataTypes.LOG) {
			Path logs = user.resolve("logs");
			if (Files.notExists(logs))
				Files.createDirectories(logs);
			return logs;
		} else if (option == DataTypes.DOCUMENTS) {
			Path hp = Paths.get(System.getProperty("user.home"),"Documents","HalfPipe");
			if (Files.notExists(hp))
				Files.createDirectories(hp);
			return hp;
		}
		} catch (Throwable tossed) {
			tossed.printStackTrace();
		}
		return null;
	}
}
