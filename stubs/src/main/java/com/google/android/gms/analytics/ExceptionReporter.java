// Stand-in for Google Analytics' ExceptionReporter (play-services-analytics, not served): hands uncaught exceptions on
// to the previous handler; nothing is reported outside.
package com.google.android.gms.analytics;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previous;
	private ExceptionParser parser;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	public void setExceptionParser(ExceptionParser parser) {
		this.parser = parser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (previous != null) previous.uncaughtException(thread, throwable);
	}
}
