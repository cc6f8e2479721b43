/*
 * Supplies the per-OS application object that resolves folders for each DataTypes kind and handles
 * files opened through the desktop. The first call to platformApplication creates one shared
 * instance chosen by os.name, and later calls return it. getApplication also registers that
 * instance's open-files handler with the AWT Desktop, while the headless variant skips the
 * Desktop. The base methods throw IllegalStateException, so real work happens only in the platform
 * subclasses.
 */
package us.ixtaro.hp.common;

import java.awt.Desktop;
import java.awt.desktop.OpenFilesHandler;
import java.io.File;
import java.nio.file.Path;

import us.ixtaro.linux.LinuxApplication;
import us.ixtaro.osx.OSXApplication;
import us.ixtaro.win.WinApplication;

public class Application {
    protected static Application instance=null;

    protected Application() {

    }

    protected OpenFilesHandler getOpenFilesHandler() {
        throw new IllegalStateException("getOpenFilesHandler should be overriden by platform version");
    }

    protected void doDropped(File[] files) {

        throw new IllegalStateException("doDropped should be overridden by platform version");

    }

    public Path getFolder(DataTypes option) {
        throw new IllegalStateException("getFolder should be overridden by platform version");
    }

    private static final Application platformApplication() {

        if (instance == null) {
            // Mac is matched exactly against "Mac OS X", Windows by prefix and Linux exactly; any
            // other name throws.
            if (System.getProperty("os.name").equals("Mac OS X"))
                instance = new OSXApplication();
            else if (System.getProperty("os.name").startsWith("Windows")) {
                instance = new WinApplication();
            } else if (System.getProperty("os.name").equals("Linux")) {
                instance = new LinuxApplication();
            } else
                throw new IllegalStateException("No application class implemented yet for "+System.getProperty("os.name"));
        }

        return instance;
    }

    public static final Application getApplication() {


        Application platformApp = platformApplication();

        // Desktop.getDesktop throws HeadlessException without a display; getApplication(true)
        // skips this step.
        Desktop desktop = Desktop.getDesktop();


        // Registration is tried on every getApplication call, and a Desktop that rejects the
        // handler is ignored.
        if (desktop.isSupported(Desktop.Action.OPEN))
        {
            try {
                desktop.setOpenFileHandler(platformApp.getOpenFilesHandler());
            } catch (UnsupportedOperationException e) {
            }
        }

        return platformApp;
    }

    public static final Application getApplication(boolean headless) {

        if (headless)
            return platformApplication();
        else
            return getApplication();
    }
}
