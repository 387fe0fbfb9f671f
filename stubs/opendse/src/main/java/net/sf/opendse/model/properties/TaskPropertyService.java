/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.model.properties;

import net.sf.opendse.model.Communication;
import net.sf.opendse.model.Task;

/**
 * Tells processes from messages.
 */
public class TaskPropertyService extends AbstractPropertyService {

	public static boolean isProcess(Task task) {
		return !isCommunication(task);
	}

	public static boolean isCommunication(Task task) {
		return task instanceof Communication;
	}
}
