/*
 * Obtains the shared scheduler and builds a job detail that runs CronCmdRunJob in the "alertGroup"
 * group, named from a counter, e.g. alertJob_1 on the first call.
 */
package us.ixtaro.quartz;

import org.cmdline.common.Configuration;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;

public class ConsoleAlert {

    /**
     * Raised once per main call, so the names built stay distinct within one JVM run.
     */
    private static int ctr = 0;

    public static void main(String... args) {
        

        Scheduler sched = Configuration.getScheduler();

	ctr++;
	String jobID = new StringBuilder("alertJob_").append(ctr).toString();
	String triggerID = new StringBuilder("alertTrigger_").append(ctr).toString();

        JobDetail cronJob = JobBuilder.newJob(CronCmdRunJob.class)
                                .withIdentity(jobID, "alertGroup")
                                .build();

    }

}
