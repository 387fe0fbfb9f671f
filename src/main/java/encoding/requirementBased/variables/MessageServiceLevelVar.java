/*
 * Binding variable giving a communication task an integer service level; the getters cast slot 0
 * to Task and slot 1 to Integer.
 */
package encoding.requirementBased.variables;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

public class MessageServiceLevelVar extends Variable implements BindingVariable {

	protected MessageServiceLevelVar(Task message, Integer sl) {
		super(message, sl);

		// Only communication tasks are accepted, the same rule the hop-count variable enforces.
		if (!TaskPropertyService.isCommunication(message)) {
			throw new IllegalArgumentException("The task " + message.getId() + " is not a message.");
		}
	}

	public Task getMessage() {
		return (Task) this.get(0);
	}

	public Integer getServiceLevel() {
		return (Integer) this.get(1);
	}
}
