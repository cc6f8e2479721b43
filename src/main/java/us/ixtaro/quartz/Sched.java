/*
 * Lists every stored Quartz job as one console line and colours such lines for a styled console.
 * main walks each job group, then each job key in that group, and prints the job's name and group
 * and the next fire time of its first trigger after " - ". style depends on that exact layout: it
 * finds the "[jobGroup]" label and the last " - " in the line to place its highlights. Changing
 * the text printed in main therefore means changing the offsets in style as well.
 */
package us.ixtaro.quartz;

import java.awt.Color;
import java.util.Date;
import java.util.List;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.common.Configuration;
import org.cmdline.widgets.impl.StyledInterface;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.impl.matchers.GroupMatcher;

public class Sched implements StyledInterface {
  private static final Color dateColor = new Color(0x8132A8);
  /**
   * Styles are built once in the static block and only read by style, so every call applies the
   * same attributes.
   */
  private static final StyleContext sc = new StyleContext();
  private static final Style hiliteLabel = sc.addStyle("hilitLabel", null);
  private static final Style textStyle = sc.addStyle("textStyle", null);
  private static final Style dateStyle = sc.addStyle("dateStyle", null);

  static {
    hiliteLabel.addAttribute(StyleConstants.Foreground, Color.blue);
    hiliteLabel.addAttribute(StyleConstants.Background, Color.yellow);
    textStyle.addAttribute(StyleConstants.Foreground, Color.blue);
    dateStyle.addAttribute(StyleConstants.Foreground, dateColor);
  }

  public static void main(final String... args) {
    Scheduler scheduler = Configuration.getScheduler();
    try {
      for (String groupName : scheduler.getJobGroupNames()) {
        for (JobKey jobKey : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName))) {
          String jobName = jobKey.getName();
          String jobGroup = jobKey.getGroup();
          List<Trigger> triggers = (List<Trigger>) scheduler.getTriggersOfJob(jobKey);
          // Only the first trigger's next fire time is shown, even when a job has several
          // triggers. A stored job with no trigger shows null.
          Date nextFireTime = triggers.isEmpty() ? null : triggers.get(0).getNextFireTime();
          // style parses this layout back: "[jobName] : name [jobGroup] : group - date".
          System.out.println(new StringBuilder("[jobName] : ").append(jobName).append(" [jobGroup] : ").append(jobGroup)
              .append(" - ").append(nextFireTime).toString());
        }
      }
    } catch (Exception ex) {
      // A scheduler failure stops the listing at that point, and the lines already printed stay.
      ex.printStackTrace();
    }
  }

  @Override
  public String getStyleName() {
    return null;
  }

  @Override
  public boolean style(String text, DefaultStyledDocument doc, int start) {
    // The whole line is made blue first, so the later calls only override the label and date
    // ranges.
    doc.setCharacterAttributes(start, text.length(), textStyle, false);
    // Nine characters is the length of "[jobName]", which main puts at the very start of the line.
    doc.setCharacterAttributes(start, 9, hiliteLabel, false);
    int grpIdx = text.indexOf("[jobGroup]");
    doc.setCharacterAttributes(start + grpIdx, 10, hiliteLabel, false);
    // Adding one moves from the space to the dash. When no " - " is found, lastIndexOf gives -1
    // and the index becomes 0, so the date style covers the whole line.
    int dashIdx = text.lastIndexOf(" - ") + 1;
    // Runs from the dash that main puts before the date to the end of the line. With the dash at
    // 30 in a 40-char line, that is 10 chars.
    doc.setCharacterAttributes(start + dashIdx, text.length() - dashIdx, dateStyle, false);
    return true;
  }
}
