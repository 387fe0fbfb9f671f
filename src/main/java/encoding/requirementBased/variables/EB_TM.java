/*
 * Variable stating that a process is a cluster master; the edge-based encoder uses it positively
 * in EQ4 and negated in EQ5 and EQ6.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

public class EB_TM extends Variable implements ClusteringVariable {

	protected EB_TM(Task process) {
		super(process);

		if (!TaskPropertyService.isProcess(process)) {
			throw new IllegalArgumentException("The task " + process.getId() + " is not a process.");
		}
	}

	public Task getProcess() {
		return (Task) this.get(0);
	}

}
