package encoding.evaluator;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Resource;

/**
 * 
 * Variable that ensures that the resource is allocated
 * 
 * 
 *
 */
public class CoreAllocated extends Variable {

	/**
	 * 
	 * Constructor
	 * 
	 * @param res
	 *            associated resource
	 */
	protected CoreAllocated(Resource res) {
		// The resource is the variable's only element, which getResource reads back at index 0.
		super(res);
	}

	/**
	 * 
	 * Method returns the associated resource
	 * 
	 * @return associated resource
	 */
	public Resource getResource() {
		return (Resource) this.get(0);
	}

}
