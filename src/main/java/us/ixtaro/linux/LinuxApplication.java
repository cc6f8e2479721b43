/*
 * Linux implementation of the Application hooks. It resolves per-user folders under the home
 * directory and creates them on first use. File drops, the open-files handler and readiness are
 * left as no-ops.
 */
package us.ixtaro.linux;

import java.awt.desktop.OpenFilesHandler;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

public class LinuxApplication extends Application {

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
		try {
		if (option == DataTypes.USER) {
			Path user = Paths.get(System.getProperty("user.home"),".HalfPipe");
			if (Files.notExists(user))
				Files.createDirectories(user);
			return user;
		} else if (option == DataTypes.PERMANENT) {
			// The Throwable handler below catches this, so a PERMANENT request prints a stack
			// trace and yields null.
			throw new UnsupportedOperationException("PERMANENT not currently available for Linux");
		} else if (option == DataTypes.LOG) {
			// createDirectories also makes the parent .HalfPipe folder if it is absent.
			Path logs = Paths.get(System.getProperty("user.home"),".HalfPipe","logs");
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
		// Reached for an unmatched option or any failure.
		return null;
	}
	
	public static File getFolder(String folder) {
		return null;
	}

    public static synchronized void setReady(boolean ready) {
// nop
    }
}
