package org.cmdline.cmds;

/**
 * Names the Preferences node that holds YQLReplImpl's url and format settings.
 */
public class YQL {
}
