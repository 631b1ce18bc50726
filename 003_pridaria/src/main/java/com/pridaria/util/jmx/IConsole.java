/*
 * Declares one call that takes a command string and returns a text answer.
 */
package com.pridaria.util.jmx;

public interface IConsole {
	
	// Methods

	public abstract String commandLine(String aCommand);
}
