package us.ixtaro.osx;

public class AEPermit {

	private static final boolean ASYNC = false;
	static {
		// The "hp" native library must be on java.library.path. If it is missing, the class fails
		// to initialise and no method here can be used.
		System.loadLibrary("hp");
	}
	
	private static native int aePerm(String bundleID, boolean prompt);
	public static void main(String[] args) {
		if (args.length != 2)
			throw new IllegalArgumentException("AEPermit: Invalid or missing arguments");
		// The application's own bundle id is refused.
		if (args[0].equals("us.ixtaro.HalfPipe"))
			throw new IllegalArgumentException("AEPermit: can't use on own bundleid");
		String bundleID = args[0];
		// Boolean.valueOf is true only for "true", ignoring case; any other text means false.
		boolean prompt = Boolean.valueOf(args[1]);
		int osstatus = aePerm(bundleID, prompt);
		System.out.println("AEPermit: bundleID: " + bundleID + " [" + prompt + "] = " + osstatus );
	}
	
	/**
	 * 
	 * @param bundleID for example, us.ixtaro.ste
	 * @param prompt Apple will display a dialog
	 * @return 0 or OSStatus if you must
	 */
	public static int aePermit(String bundleID, boolean prompt) {
		return aePerm(bundleID, prompt);
	}

}
