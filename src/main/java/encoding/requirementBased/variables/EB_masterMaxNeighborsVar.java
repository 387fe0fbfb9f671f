/*
 * Variable pairing a master process with a neighbor count. The constructor stores both values
 * through super, then throws IllegalArgumentException when the task is not a process.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

public class EB_masterMaxNeighborsVar extends Variable {

	protected EB_masterMaxNeighborsVar(Task master, Integer neighborCount) {
		super(master, neighborCount);

		if (!TaskPropertyService.isProcess(master)) {
			throw new IllegalArgumentException("The task " + master.getId() + " is not a process.");
		}
	}

	public Task getProcess() {
		return (Task) this.get(0);
	}

	public Integer getNeighborCount() {
		return (Integer) this.get(1);
	}
}
