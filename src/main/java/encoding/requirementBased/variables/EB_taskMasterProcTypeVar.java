/*
 * Variable tying a task to a master task and a processor type; neither task is checked to be a
 * process, and the getters read slots 0, 1 and 2.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Task;

import properties.ProcessorInvasicPropertyService.ProcessorTypes;

public class EB_taskMasterProcTypeVar extends Variable {

	protected EB_taskMasterProcTypeVar(Task task, Task master, ProcessorTypes procType) {
		super(task, master, procType);
	}

	public Task getTask() {
		return (Task) this.get(0);
	}

	public Task getMasterTask() {
		return (Task) this.get(1);
	}

	public ProcessorTypes getProcessorType() {
		return (ProcessorTypes) this.get(2);
	}

}
