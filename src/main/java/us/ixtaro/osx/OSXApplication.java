/*
 * Mac implementation of the Application hooks. It finds per-user, permanent, log and document
 * folders, creating them on demand, and handles files opened from the desktop. The open-files
 * handler queues files in the shared static droppedFiles list until setReady(true) is called.
 * After that, files go straight to doDropped, which picks an action by file extension. The handler
 * and setReady both lock droppedFiles, so a file arriving during the switch is either queued and
 * then flushed, or handled directly.
 */
package us.ixtaro.osx;

import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;
import us.ixtaro.hp.common.LoaderLaunchStub;
import us.ixtaro.osx.eio.FileManager;
import us.ixtaro.scripting.JSS;
import us.ixtaro.scripting.rbs;

/**
 * Mac version of the Application class interface
 */
public class OSXApplication extends Application {

	boolean dropped = false;
	/**
	 * list of files dropped before the application is ready. Once ready,
	 * setReady(true) processes and clears the list
	 */
	protected static ArrayList<File> droppedFiles = new ArrayList<>();
	/**
	 * intended to tell us that we are ready to handle a file drop (other than
	 * be queued until we are beyond initialization.
	 */
	protected static boolean ready = false;
	/**
	 * Name of the permanent folder under ~/Library.
	 */
	private static final String app = "HalfPipe";

	@Override
	public OpenFilesHandler getOpenFilesHandler() {
		return  new OpenFilesHandler() {
            @Override
            public void openFiles(OpenFilesEvent filesEvent) {
                File[] dropped = filesEvent.getFiles().toArray(new File[0]);
                synchronized (droppedFiles) {
                    // Reading ready and adding to the queue under the same lock setReady holds
                    // keeps a file from being queued after the queue has been flushed.
                    if (!ready) {
                        for (File file : dropped)
                            droppedFiles.add(file);
                        return;
                    }
                }
                doDropped(dropped);
            }
        };
	}

	@Override
	public Path getFolder(DataTypes option) {
		File f = null;
		try {
			
		if (option == DataTypes.USER) {
			// The HalfPipe folder sits inside the user-domain folder FileManager finds for the
			// "asup" code. mkdir creates only this last level.
			f = new File(FileManager.findFolder(FileManager.kUserDomain,FileManager.OSTypeToInt("asup")),"HalfPipe");
			if (!f.exists()) 
				f.mkdir();
			return f.toPath();
		} else if (option == DataTypes.PERMANENT) { 
			f = new File(new StringBuilder(System.getProperty("user.home"))
					.append("/Library/").append(app).toString());
			if (!f.exists()) 
				f.mkdir();
			return f.toPath();
		} else if (option == DataTypes.LOG) {
			f = new File(FileManager.findFolder(FileManager.kUserDomain, FileManager.OSTypeToInt("logs")),"HalfPipe");
			if (!f.exists()) 
				f.mkdir();
			return f.toPath();
		} else if (option == DataTypes.DOCUMENTS) {
			Path hp = Paths.get(System.getProperty("user.home"),"Documents","hpfiles");
			if (Files.notExists(hp))
				Files.createDirectories(hp);
			return hp;
		}
		} catch (FileNotFoundException fnex) {
			fnex.printStackTrace();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		// Returns null for an unmatched option or an I/O failure.
		return null;
	}
	
	/**
	 * @param folder name of the folder within the application folder
	 * @return currently always null
	 */
	public static File getFolder(String folder) {
		return null;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
    protected void doDropped(File[] dropped) {
        if ( dropped == null || dropped.length == 0 ) {
            return;
        }
        for (File file : dropped) {
            String path = file.getPath();
            try {
                // The extension decides the action, and files with any other extension are skipped
                // without a message.
                if (path.endsWith(".js") || path.endsWith(".hpjs")) {
                    JSS.mainWithLoader(new String[]{path},getClass().getClassLoader()); // to allow classpath specified scripts to be loaded
                } else if (path.endsWith(".rb") || path.endsWith(".hprb")) { 
                	rbs.main(new String[]{path});
                } else if (path.endsWith(".jar")) {
                    // Jars are copied into the permanent folder, replacing any same-named copy,
                    // and then registered with the loader. Properties files go to the user folder
                    // the same way.
                    Path jar = Paths.get(getFolder(DataTypes.PERMANENT).toString(), file.getName());
                    Files.copy(file.toPath(),jar, StandardCopyOption.REPLACE_EXISTING);
                    LoaderLaunchStub.addJar(jar);
                } else if (path.endsWith(".properties")) {
                    Path properties = Paths.get(getFolder(DataTypes.USER).toString(), file.getName());
                    Files.copy(file.toPath(), properties,StandardCopyOption.REPLACE_EXISTING);
                    LoaderLaunchStub.addProperties(properties);
                }
            } catch (Throwable tossed) {
                tossed.printStackTrace();
            }
        }
    }

    public static synchronized void setReady(boolean ready) {
        synchronized (droppedFiles) {
            // Only a false-to-true change flushes the queue. The queued files go through the
            // running application instance while the lock is held, then are cleared so a later
            // change cannot replay them. Setting false again makes the handler resume queuing.
            if (!OSXApplication.ready && ready) {
                ((OSXApplication)Application.getApplication()).doDropped(droppedFiles.toArray(new File[0]));
                droppedFiles.clear();
            }
            OSXApplication.ready = ready;
        }
    }
}
