/*
 * Prints the last lines of a file or of standard input, ten by default or N with "-n N". Lines go
 * into a ring buffer of that size while reading, so memory is bounded by the count, not by the
 * input length.
 */
package us.ixtaro.cmdline.cmds;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Tail {
		
	public static void main(String[] args) {
		BufferedReader inputReader = null;
		int num = 10;
		
		if (args.length > 0) {
			// Each argument that is not an option opens a file and closes the one opened before,
			// so only the last named file is read.
			for	(int i=0; i<args.length; i++) {
				if (args[i].equals("-n") && i + 1 < args.length) {
					num = Integer.valueOf(args[i+1]);
					i++;	// skip the count, the loop skips the rest
					// When "-n N" ends the arguments and no file was named, standard input is
					// read.
					if (i + 1 >= args.length && inputReader == null)
						inputReader = new BufferedReader(new InputStreamReader(System.in));
				}
				else
					try {
						if (inputReader != null)
							inputReader.close();
						inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(args[i])));
					} catch (IOException ioex) {
						ioex.printStackTrace();
						return;
					}
			}
		}
		else
			inputReader = new BufferedReader(new InputStreamReader(System.in));

		String[] lines = new String[num];
		int count = 0;
		String line = null;
		try {
			while ((line = inputReader.readLine()) != null) {
				lines[count % lines.length] = line;
				count++;
			}
			inputReader.close();
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return;
		}
			
		int start = count - num;
		if (start < 0)
			start = 0;
		
		for (int i=start; i<count; i++)
			System.out.println(lines[i % lines.length]);
	}
}
