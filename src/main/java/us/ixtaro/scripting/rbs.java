package us.ixtaro.scripting;

import java.io.FileReader;
import java.io.Reader;

import org.jruby.embed.LocalContextScope;
import org.jruby.embed.ScriptingContainer;

/**
 * Runs Ruby files with JRuby.
 */
public class rbs {

	/**
	 * @param args the script file, args[0]
	 */
	public static void main(String[] args) {
		// A runtime of its own, so that its output goes to the System.out of this call.
		ScriptingContainer ruby = new ScriptingContainer(LocalContextScope.SINGLETHREAD);
		try (Reader script = new FileReader(args[0])) {
			ruby.runScriptlet(script, args[0]);
		} catch (Exception ex) {
			System.out.println("rbs: " + ex.getMessage());
		} finally {
			ruby.terminate();
		}
	}
}
