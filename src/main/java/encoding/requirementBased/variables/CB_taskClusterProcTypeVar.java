/*
 * Variable tying one task, one cluster id and one processor type together; the getters read slots
 * 0, 1 and 2, and the constructor does not check that the task is a process.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Task;

import properties.ProcessorInvasicPropertyService.ProcessorTypes;

public class CB_taskClusterProcTypeVar extends Variable {

	protected CB_taskClusterProcTypeVar(Task task, Integer cluster, ProcessorTypes procType) {
		super(task, cluster, procType);
	}

	public Task getTask() {
		return (Task) this.get(0);
	}

	public Integer getClusterId() {
		return (Integer) this.get(1);
	}

	public ProcessorTypes getProcessorType() {
		return (ProcessorTypes) this.get(2);
	}

}
