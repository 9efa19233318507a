/*
 * Sets up console logging at startup. Unless in debug mode, init sends both standard output and
 * standard error to a log file whose location depends on the operating system. It then writes a
 * header with the product title and serial number, usage counts from Config, and selected JVM
 * system properties. The file field set by init is the one getLogString later reads back.
 */
package soltevan.calculator.util;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class Log {

	/**
	 * Set only by init when not in debug mode; getLogString reads this file.
	 */
	private static File file;

	public static void init() {

		System.out.println("Initiating Log...");
		if (!Util.DEBUG) {
			try {
				String fileStr;
				
				// Windows keeps the log in the app data folder, macOS in the user's Logs folder,
				// and any other OS in the temp directory.
				if (License.isWinOS())
					fileStr = Util.getAppDataDir() + "Events.log";
				else if (License.isMacOS())
					fileStr = System.getProperty("user.home") + "/Library/Logs/" + License.productName + ".log";
				else
					fileStr = System.getProperty("java.io.tmpdir") + "/" + License.productName + ".log";

				file = new File(fileStr);
				// Printed before the redirect so it reaches the console, and printed again
				// afterwards so the same line also appears inside the log.
				System.out.println("Redirecting System.out to " + file.getAbsolutePath());
				final PrintStream out = new PrintStream(file, "UTF-8");
				System.setOut(out);
				// Both streams share one PrintStream, so error output interleaves with normal
				// output in the same file.
				System.setErr(out);
				System.out.println("Redirecting System.out to " + file.getAbsolutePath());

			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		
		// ------------------------------------------------
		String title = License.productName() + " " + License.version();
		final Config config = Config.getInstance();
		title += " " + config.getSerialNumber();

		System.out.println(title);
		printUsageStatistics();
		printJavaProperties();
	}

	private static void printUsageStatistics() {
		final Config config = Config.getInstance();
		final long now = System.currentTimeMillis();
		final long millisInDay = 1000 * 3600 * 24;
		
		System.out.println("Total uses: " + config.getUsedTotal());
		System.out.println("Total days used: " + config.getUsedDays());
		
		// Counts whole days since the trial start, starting from 1. For example, 2.5 days elapsed
		// gives 2 by integer division, plus 1 makes 3.
		final long installDays = 1 + (now - config.getTrialStartDate()) / millisInDay;
		System.out.println("Total installed days: " + installDays);
	}

	private static void pLog(final String msg) {
		// A property that is not set prints as null.
		System.out.println(msg + " = " + System.getProperty(msg));
	}

	public static void printProperties(final Map<?, ?> properties) {
		final Object[] keys = properties.keySet().toArray();
		// Sorting needs keys that can be compared with each other; mixed key types throw
		// ClassCastException.
		Arrays.sort(keys);
		for (final Object key : keys)
			System.out.println(key + " = " + properties.get(key));
		System.out.println("-------------------------------------------------");
	}

	private static void printJavaProperties() {
		try {
			System.out.println("---Java Properties--------------------------------");
			// Java and Java Virtual Machine
			pLog("os.name");
			pLog("os.version");
			pLog("os.arch");

			pLog("java.version");
			pLog("java.vendor");

			pLog("java.vm.name");
			pLog("java.home");

			// Java environment
			pLog("java.io.tmpdir");
			pLog("user.dir");
			pLog("user.home");
			pLog("user.language");

			// Java extensions and external libraries
			pLog("java.class.path");
			pLog("java.ext.dirs");
			pLog("java.library.path");

			System.out.println("--------------------------------------------------");
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the whole log file as UTF-8, matching the encoding that init writes with.
	 */
	public static String getLogString() throws Exception{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
