/*
 * Quartz job that runs the command text stored under COMMAND in its job data through a
 * CommandShell, with both output streams sent to the configured scheduler stream. Before running,
 * it scans the scheduler's executing jobs and returns early if a job with the same name and group,
 * compared ignoring case, is running from a different fire time. Any failure is printed rather
 * than thrown back to Quartz.
 */
package us.ixtaro.quartz;

import java.util.Iterator;
import java.util.List;

import org.cmdline.common.Configuration;
import org.cmdline.psuedoGestalt.CommandShell;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.Scheduler;

/**
 * Quartz keeps job data changes between firings and won't run two firings of one job detail at the
 * same time.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CronCmdRunJob implements Job {

    public static final String COMMAND = "Command";

    final CommandShell cmdShell = new CommandShell();
    
    public CronCmdRunJob() {

    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {

	Scheduler sched = Configuration.getScheduler();

	try {

	    List<JobExecutionContext> executingJobs = sched.getCurrentlyExecutingJobs();

	    for (JobExecutionContext ctx : executingJobs) {


		String thisJobID = ctx.getJobDetail().getKey().getName();
		String thisGroupName = ctx.getJobDetail().getKey().getGroup();

		String jobID = context.getJobDetail().getKey().getName();
		String groupName = context.getJobDetail().getKey().getGroup();

		// The current firing is also in this list, so the fire-time test below keeps it from
		// matching itself.
		if (thisJobID.equalsIgnoreCase(jobID) && thisGroupName.equalsIgnoreCase(groupName)) {

		     // same job already running from an earlier firing
		     if (!ctx.getFireTime().equals(context.getFireTime())) {
              	System.out.println(new StringBuilder("CronCmdRun: ").append(jobID).append(" group ").append(groupName).append(" already fired").toString());
		 	return;
		     } 
		}
        }

	
	JobDataMap data = context.getJobDetail().getJobDataMap();
	String command = data.getString(COMMAND);

	 cmdShell.command(command, true, Configuration.getSchedOut(), Configuration.getSchedOut());
	} catch (Throwable tossed) {
		tossed.printStackTrace();
	}

    }
}
