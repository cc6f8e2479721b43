package us.ixtaro.win;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import us.ixtaro.hp.common.DataTypes;
import us.ixtaro.linux.LinuxApplication;

/**
 * Windows version of the Application class interface: the folders of LinuxApplication, with USER
 * (and LOG inside it) under %APPDATA% where that is set.
 */
public class WinApplication extends LinuxApplication {

	@Override
	public Path getFolder(DataTypes option) {
		String appData = System.getenv("APPDATA");
		if (appData == null || (option != DataTypes.USER && option != DataTypes.LOG))
			return super.getFolder(option);
		// Any failure is printed and ends in the null return below.
		try {
			Path folder = Paths.get(appData, ".HalfPipe");
			return Files.createDirectories(option == DataTypes.LOG ? folder.resolve("logs") : folder);
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return null;
	}
}
