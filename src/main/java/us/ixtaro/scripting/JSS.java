package us.ixtaro.scripting;

import java.io.FileReader;
import java.io.Reader;

import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * Runs JavaScript files with Nashorn.
 */
public class JSS {

	/**
	 * @param args the script file, args[0]
	 * @param loader the loader the engine finds Java classes through; OSXApplication hands it the
	 *        program's own class loader, so a dropped script reaches the class path, not the tool jars
	 */
	public static void mainWithLoader(String[] args, ClassLoader loader) {
		ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine(loader);
		engine.put(ScriptEngine.FILENAME, args[0]);
		try (Reader script = new FileReader(args[0])) {
			engine.eval(script);
		} catch (Exception ex) {
			System.out.println("JSS: " + ex.getMessage());
		}
	}
}
