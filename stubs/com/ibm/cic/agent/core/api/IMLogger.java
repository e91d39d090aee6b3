// Stand-in for IBM Installation Manager (IM): not the real API, only the members that this plug-in calls.
package com.ibm.cic.agent.core.api;

/** Writes each line, with its level and the logger's name, to standard error. */
public class IMLogger implements ILogger {

	private final String name;

	private IMLogger(String name) {
		this.name = name;
	}

	public static ILogger getLogger(Class<?> type) {
		return new IMLogger(type.getSimpleName());
	}

	@Override
	public void info(String message) {
		System.err.println("INFO  " + name + ": " + message); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void error(String message) {
		System.err.println("ERROR " + name + ": " + message); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
