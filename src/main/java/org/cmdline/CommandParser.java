package org.cmdline;

import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands variables in command text.
 */
public class CommandParser {

    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}|\\$(\\w+)");

    /**
     * Replaces $NAME and ${NAME} with the value from props (the system properties when null), or
     * else from env (the environment when null). An unknown name stays as written.
     */
    public static String varparse(String text, Properties props, Map<String, String> env) {
        if (props == null)
            props = System.getProperties();
        if (env == null)
            env = System.getenv();
        Matcher m = VAR.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(2);
            String value = props.getProperty(name, env.get(name));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
