/*
 * Constructing this installs a process-wide uncaught-exception handler that hands the throwable to
 * the reporter, then exits with status 2.
 */
package com.raltatia.datacollection;

public class CrashCatcher {
	public static CrashCatcher instance;
	
	public CrashCatcher(final CrashReporter reporter) {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				reporter.report(e);
				System.exit(2);
			}
		});
	}
}
