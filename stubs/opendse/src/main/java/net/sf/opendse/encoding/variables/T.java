/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.variables;

import net.sf.opendse.model.Task;

/**
 * The task is active.
 */
@SuppressWarnings("serial")
public class T extends Variable implements ApplicationVariable {

	T(Task task) {
		super(task);
	}

	public Task getTask() {
		return (Task) get(0);
	}
}
