package org.cmdline.common;

import java.io.PrintStream;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Where commands find the scheduler and their output streams.
 */
public class Configuration {

    /**
     * The JVM's default scheduler, read from the file named by org.quartz.properties, started on
     * first use.
     */
    public static synchronized Scheduler getScheduler() {
        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            if (!scheduler.isStarted())
                scheduler.start();
            return scheduler;
        } catch (SchedulerException scex) {
            throw new IllegalStateException(scex);
        }
    }

    /**
     * The console sets System.out to its output pane, so this is the console's output when it
     * runs.
     */
    public static PrintStream getOut() {
        return System.out;
    }

    public static PrintStream getSchedOut() {
        return System.out;
    }
}
