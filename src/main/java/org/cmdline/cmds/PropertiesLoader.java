package org.cmdline.cmds;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the entries of a properties file into the system properties.
 */
public class PropertiesLoader {

    public static void main(String[] args) {
        try (InputStream in = new FileInputStream(args[0])) {
            System.getProperties().load(in);
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
}
