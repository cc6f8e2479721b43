/*
 * Starts the real program through a class loader it builds, after preparing configuration. The
 * constructor builds the loader first and only then passes each .properties file from the USER
 * folder to PropertiesLoader, which is looked up in that loader. main then, on Mac and Linux when
 * no quartz properties path is set, creates or reads quartz.properties, publishes its path and
 * lets checkJobFile generate a missing job file. Finally launch calls main on the configured
 * class. Each entry point is a public static main(String[]) reached through runMain, runStatic and
 * invoke, which print failures rather than throw them.
 */
package us.ixtaro.hp.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import us.ixtaro.osx.LogOut;

/**
 * LoaderLaunchStub starts the application indirectly.  It checks for tools in our Data folder (PERMANENT)
 * and creates a URLClassLoader with a CLASSPATH of tools in the data folder.  Once we do this, we can load
 * our true main application class (which is ultimately loaded with the custom UrlClassLoader)
 * <p>
 * Jars can also be added to that loader while the program is running (see addJar).
 */
public class LoaderLaunchStub {

    /**
     * Shared instance; main creates it, or getLoader does on first use if main never ran.
     */
    private static LoaderLaunchStub instance = null;
    private String toolClassName = null;
    private URLClassLoader appLoader = null;
    private String[] args = null;

    /**
     * The static block sets these once; an unknown OS leaves all three false, which skips the
     * folder scans and the quartz setup but still launches.
     */
    private static boolean isWindows = false;
    private static boolean isMac = false;
    private static boolean isLinux = false;

    /**
     * Output stream for main's messages: the Mac log stream or System.out.
     */
    private static PrintStream logout = null;

    static {
        if (System.getProperty("os.name").equals("Mac OS X")) {
            isMac = true;
        } else if (System.getProperty("os.name").startsWith("Windows")) {
            isWindows = true;
        } else if (System.getProperty("os.name").startsWith("Linux")) {
            isLinux = true;
        } else {
            System.out.println("Unknown operating system " + System.getProperty("os.name"));
        }
    }

    public static void main(String[] args) {

        if (isMac)
            logout = LogOut.getInstance();
        else
            logout = System.out;

        logout.println("LoaderLaunchStub main");

        instance = new LoaderLaunchStub(args);

        if (isMac || isLinux) {
            // A user-supplied org.quartz.properties path is left as it is, and the whole quartz
            // step is skipped.
            if (System.getProperty("org.quartz.properties") == null) {

                Path userDir = Application.getApplication().getFolder(DataTypes.USER);

                Path quartzProperties = userDir.resolve("quartz.properties");

                Properties props = new Properties();

                // On first run the bundled prototype is copied into the USER folder with the job
                // file name pointed at quartz_data.xml in that folder; later runs read the saved
                // file, so edits made there are kept.
                if (!Files.exists(quartzProperties)) {

                    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("quartz.properties.prototype");
                    BufferedInputStream bis = new BufferedInputStream(in);
                    try {
                        props.load(bis);
                        bis.close();

                        props.setProperty("org.quartz.plugin.jobInitializer.fileNames", userDir.resolve("quartz_data.xml").toString());

                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(quartzProperties.toString()));
                        props.store(bos, null);
                        bos.close();

                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                    }

                } else {
                    try {
                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(quartzProperties.toString()));
                        props.load(bis);
                        bis.close();
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                    }
                }

                // Set before checkJobFile and launch so code started afterwards reads this
                // location.
                System.setProperty("org.quartz.properties", quartzProperties.toString());

                instance.checkJobFile(props);
            }
        }

        instance.launch();
    }

    private void checkJobFile(Properties props) {

        // Only a missing job file triggers generation: JobSchedulingData's main runs through the
        // app loader with the file path as its only argument.
        String jobFile = props.getProperty("org.quartz.plugin.jobInitializer.fileNames");
        System.out.println("jobFile: " + jobFile);
        if (jobFile != null) {
            Path quartzJobs = Paths.get(jobFile);
            if (!Files.exists(quartzJobs)) {
                try {
                    // initialize is false, so the class is initialized at the first static call
                    // made by runMain.
                    Class<?> c = Class.forName("us.ixtaro.quartz.xml.JobSchedulingData", false, appLoader);

                    runMain(c, new String[]{jobFile});
                } catch (Throwable tossed) {
                    tossed.printStackTrace();
                }
            }
        }
    }

    private LoaderLaunchStub(String[] args) {

        // The main.class system property picks the launched class, defaulting to
        // org.cmdline.CommandLine.
        toolClassName = System.getProperty("main.class", "org.cmdline.CommandLine");
        // The loader must exist before initProperties, which resolves PropertiesLoader through it.
        appLoader = getToolsClassLoader();
        initProperties(appLoader);
        this.args = args;
    }

    public static ClassLoader getLoader() {
        if (instance == null)
            instance = new LoaderLaunchStub(new String[0]);
        return instance.appLoader;
    }

    public static void addJar(Path jar) {
        try {
            // addURL is protected on URLClassLoader, so it is reached by reflection; the new jar
            // becomes visible to later lookups in the same loader, and errors print a stack trace
            // instead of propagating.
            Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            addURL.setAccessible(true);
            URL addedURL = jar.toUri().toURL();
            addURL.invoke(getLoader(), addedURL);
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.getTargetException().printStackTrace();
        }
    }

    private static void initProperties(ClassLoader cl) {
        // Only Mac loads property files here; on other systems the USER folder is not scanned.
        if (!isMac)
            return;
        Path properties = Application.getApplication().getFolder(DataTypes.USER);
        DirectoryStream<Path> stream = null;
        try {
            stream = Files.newDirectoryStream(properties);
            Iterator<Path> iterator = stream.iterator();
            while (iterator.hasNext()) {
                Path f = iterator.next();
                // Matching is by name suffix, so each file ending in .properties is passed to
                // PropertiesLoader's main, in the order the directory stream returns them.
                if (f.toString().endsWith(".properties"))
                    addProperties(f, cl);
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
    }

    public static void addProperties(Path properties) {
        addProperties(properties, getLoader());
    }

    private static void addProperties(Path properties, ClassLoader cl) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName("org.cmdline.cmds.PropertiesLoader", false, cl);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            return;
        }
        runMain(clazz, new String[]{properties.toString()});
    }

    void launch() {

        try {
            // A failed class lookup lands in this catch; failures inside the launched main are
            // reported by invoke.
            Class<?> c = Class.forName(toolClassName, false, appLoader);
            runMain(c, args);
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }
    }

    private static void runMain(Class<?> c, String[] args) {
        // The parameter type is String[], taken from the argument's own class, matching a standard
        // main signature.
        Class[] cargs = new Class[]{args.getClass()};
        Object[] iargs = new Object[]{args};
        String method = "main";
        runStatic(c, method, cargs, iargs);
    }

    private static void runStatic(Class<?> c, String method, Class<?>[] passargs, Object[] invargs) {

        try {
            Method m = c.getMethod(method, passargs);
            invoke(m, null, invargs);
        } catch (NoSuchMethodException nsme) {
            System.out.println("No such method for class " + c.getName()
                    + " method " + method);
            return;
        }
    }

    // Call a public method on the target (null for static methods)
    private static void invoke(Method m, Object target, Object[] args) {
        try {
            m.invoke(target, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Throwable targetX = e.getTargetException();
            // A ThreadDeath from the launched code is reported as a normal exit instead of a stack
            // trace.
            if (targetX instanceof ThreadDeath)
                System.out.println("Application: >>> Exited");
            else
                targetX.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On Mac, each .jar directly inside the PERMANENT folder joins the class path; elsewhere the
     * list stays empty.
     */
    private URLClassLoader getToolsClassLoader() {
        ArrayList<URL> loaderList = new ArrayList<URL>();
        Path perm = null;
        if (isMac)
            perm = Application.getApplication().getFolder(DataTypes.PERMANENT);

        if (isMac) {
            DirectoryStream<Path> stream = null;
            try {
                stream = Files.newDirectoryStream(perm);
                Iterator<Path> iterator = stream.iterator();
                while (iterator.hasNext()) {
                    Path f = iterator.next();
                    if (f.getFileName().toString().endsWith(".jar")) {
                        loaderList.add(f.toUri().toURL());
                    }
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
            } finally {
                try {
                    if (stream != null)
                        stream.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }

        // The one-argument URLClassLoader constructor uses the system class loader as parent and
        // asks it first, so classes on the normal class path resolve there and the jars only add
        // to them.
        return new URLClassLoader(loaderList.toArray(new URL[0]));
    }
}
