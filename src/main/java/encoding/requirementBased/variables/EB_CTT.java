/*
 * Variable linking two processes in the edge-based clustering; the edge-based encoder always
 * passes the task earlier in its ordered list, the higher-priority one, first and the later one
 * second.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

public class EB_CTT extends Variable implements ClusteringVariable {

	protected EB_CTT(Task firstProcess, Task secondProcess) {
		super(firstProcess, secondProcess);

		// Both arguments must be processes; either failing check makes construction throw
		// IllegalArgumentException, so the factory never returns such a link.
		if (!TaskPropertyService.isProcess(firstProcess)) {
			throw new IllegalArgumentException("The task " + firstProcess.getId() + " is not a process.");
		}

		if (!TaskPropertyService.isProcess(secondProcess)) {
			throw new IllegalArgumentException("The task " + secondProcess.getId() + " is not a process.");
		}
	}

	public Task getFirstProcess() {
		return (Task) this.get(0);
	}

	public Task getSecondProcess() {
		return (Task) this.get(1);
	}
}
