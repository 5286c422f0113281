package com.Renrivo.android.helpers;

import android.os.Debug;

import java.text.DecimalFormat;

public class Logger {

	static private enum eLogLevel {
		DEBUG, VERBOSE, WARNING, INFO, ERROR
	};

	/**
	 * Central log method. Log output is disabled in this build, so this
	 * method does nothing.
	 * 
	 * @param sTAG
	 *            TAG to add
	 * @param sOutput
	 *            Output message
	 */
	private static void logIt(eLogLevel loglevel, String sTAG, String sOutput) {
	}

	/**
	 * Extract a meaningfull classname.
	 * 
	 * @param name
	 *            full class name
	 * @return the class name
	 */
	public static String extractClassName(String name) {
		String sFileName = "";
		String sDollarSign = "";
		// cut dollar sign
		if (name.contains("$")) {
			sFileName = name.substring(name.indexOf("$") + 1);
			sDollarSign = name.substring(0, name.indexOf("$"));
		} else {
			if (name.contains(".")) {
				sFileName = name.substring(name.lastIndexOf(".") + 1);
				sDollarSign = name.substring(0, name.indexOf("."));
			} else
				sFileName = name;
		}
		// anonymous classes are numbered: use the enclosing name instead
		if (sFileName.length() > 0) {
			if ((sFileName.getBytes()[0] >= 48) && (sFileName.getBytes()[0] <= 57))
				return extractClassName(sDollarSign);
		}
		return sFileName;
	}

	/**
	 * Log with debug level.
	 * 
	 * @param sTAG
	 *            TAG to add
	 * @param sOutput
	 *            Output message
	 */
	public static void d(String sTAG, String sOutput) {
		logIt(eLogLevel.DEBUG, sTAG, sOutput);
	}

	/**
	 * Log with info level.
	 * 
	 * @param sTAG
	 *            TAG to add
	 * @param sOutput
	 *            Output message
	 */
	public static void i(String sTAG, String sOutput) {
		logIt(eLogLevel.INFO, sTAG, sOutput);
	}

	/**
	 * Log with verbose level.
	 * 
	 * @param sTAG
	 *            TAG to add
	 * @param sOutput
	 *            Output message
	 */
	public static void v(String sTAG, String sOutput) {
		logIt(eLogLevel.VERBOSE, sTAG, sOutput);
	}

	/**
	 * Log with warning level.
	 * 
	 * @param sTAG
	 *            TAG to add
	 * @param sOutput
	 *            Output message
	 */
	public static void w(String sTAG, String sOutput) {
		logIt(eLogLevel.WARNING, sTAG, sOutput);
	}

	/**
	 * Log with error level.
	 * 
	 * @param sTAG
	 *            TAG to add
	 * @param sOutput
	 *            Output message
	 */
	public static void e(String sTAG, String sOutput) {
		logIt(eLogLevel.ERROR, sTAG, sOutput);
	}

	/**
	 * Debug log overload; disabled in this build.
	 * 
	 * @param sOutput
	 *            String to output
	 */
	public static void d(String sOutput) {
	}

	public static void e(String sOutput) {
	}

	/**
	 * Error log overload; disabled in this build.
	 * 
	 * @param sOutput
	 *            String to output
	 * @param e
	 *            Exception to log
	 */
	public static void e(String sOutput, Exception e) {
	}

	/**
	 * Error log overload; disabled in this build.
	 * 
	 * @param sOutput
	 *            String to output
	 * @param e
	 *            Exception to log
	 */
	public static void e(String sOutput, OutOfMemoryError e) {
	}

	public static void e(String sOutput, Exception e, boolean logMemory) {
	}

	/**
	 * Error log overload; disabled in this build.
	 * 
	 * @param sOutput
	 *            String to output
	 * @param e
	 *            Exception to log
	 */
	public static void e(String sOutput, OutOfMemoryError e, boolean logMemory) {
	}

	/**
	 * Verbose log overload; disabled in this build.
	 * 
	 * @param sOutput
	 *            String to output
	 */
	public static void v(String sOutput) {
	}

	/**
	 * Warning log overload; disabled in this build.
	 * 
	 * @param sOutput
	 *            String to output
	 */
	public static void w(String sOutput) {
	}

	/**
	 * Info log overload; disabled in this build.
	 * 
	 * @param sOutput
	 *            String to output
	 */
	public static void i(String sOutput) {
	}

	/**
	 * Trace marker; disabled in this build.
	 */
	public static void enter() {
	}

	
	public static void enter(String message) {
	}
	
	
	/**
	 * Log native heap and VM memory usage for the calling class.
	 */
	public static void logHeap() {
		String sClasssName = extractClassName(Thread.currentThread().getStackTrace()[3].getClassName());
		Double allocated = (Double) (Debug.getNativeHeapAllocatedSize() / (1024.0 * 1024.0));
		Double available = (Double) (Debug.getNativeHeapSize() / (1024.0 * 1024.0));
		Double free = (Double) (Debug.getNativeHeapFreeSize() / (1024.0 * 1024.0));

		DecimalFormat df = new DecimalFormat(); // creates a new
												// DecimalFormat with default
												// pattern for the
												// current Locale...
		df.setMaximumFractionDigits(2); // sets the maximal number of
										// fraction digits...
		df.setMinimumFractionDigits(2); // sets the minimal number of fraction
										// digits...

		i("debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + sClasssName + "]");
		i("debug.memory: allocated: " + df.format(Runtime.getRuntime().totalMemory() / 1048576d) + "MB of " + df.format(Runtime.getRuntime().maxMemory() / 1048576d) + "MB (" + df.format(Runtime.getRuntime().freeMemory() / 1048576d) + "MB free)");
	}

	/**
	 * Indicate a place to be checked
	 */
	public static void toImplement(String s) {
	}

	/**
	 * Indicate a place to be checked
	 */
	public static void toImplement() {
	}
}
