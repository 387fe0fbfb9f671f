/*
 * Binding variable assigning one processor type to a master process, giving one variable for each
 * master and type pair.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import properties.ProcessorInvasicPropertyService.ProcessorTypes;

public class EB_masterProcessorTypeVar extends Variable implements BindingVariable {

	protected EB_masterProcessorTypeVar(Task process, ProcessorTypes type) {
		super(process, type);

		// Only processes can act as masters here; any other task makes construction throw
		// IllegalArgumentException.
		if (!TaskPropertyService.isProcess(process)) {
			throw new IllegalArgumentException("The task " + process.getId() + " is not a process.");
		}
	}

	public Task getProcess() {
		return (Task) this.get(0);
	}

	public ProcessorTypes getProcessorType() {
		return (ProcessorTypes) this.get(1);
	}
}
