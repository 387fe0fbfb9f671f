package properties;

import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.AbstractPropertyService;

/**
 * Provides access to task properties required for the invasic MP-SoC model
 * 
 */
public class TaskInvasicPropertyService extends AbstractPropertyService {
	
	/**
	 * Enumeration of properties
	 */
	public enum TaskAttributes {
		
		/**
		 * Time (in seconds) between two consecutive activations of an actor.
		 */
		Period("PERIOD");
		
		/**
		 * String to be used as key in the XML file for this property.
		 */
		private String xmlString;

		/**
		 * Instantiates a new {@code TaskAttributes}.
		 * 
		 * @param xmlString
		 * 			the XML string of the composite property
		 */
		private TaskAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		/**
		 * Returns the string to be used as key in the XML file
		 * 
		 * @return
		 * 			xml string 
		 */
		public String getXmlString() {
			return xmlString;
		}
	}
	
	
	/**
	 * Instantiates a new {@code TaskInvasicPropertyService}.
	 */
	private TaskInvasicPropertyService() {}


	/**
	 * Checks if this task can be used in an implemented specification
	 * 
	 * @param t
	 * 				the specified task
	 */
	protected static void checkImplemented(Task t) {
		// A task with a parent counts as implemented. Specification tasks have none, so they are
		// rejected here.
		if (t.getParent() == null)
			throw new IllegalArgumentException("Task " + t.getId() + " is not implemented");
	}

	/**
	 * Checks if this task can be used in an non-implemented specification
	 * 
	 * @param t
	 * 				the specified task
	 */
	protected static void checkSpecification(Task t) {
		// The inverse check: any task with a parent is rejected as not being part of the
		// specification.
		if (t.getParent() != null)
			throw new IllegalArgumentException("Task " + t.getId() + " is not part of the specification");
	}
	
	/**
	 * Sets the period {@code period} of the task {@code t}.
	 * That is, the time (in seconds) between two consecutive activations of actor {@code t}.
	 * 
	 * @param t
	 * 				the task
	 * @param period
	 * 				the period 
	 */
	public static void setPeriod(Task t, double period) {
		// Zero and negative periods are rejected before anything is stored, so a stored period is
		// always positive when set through this method.
		if (period <= 0)
			throw new IllegalArgumentException("The period must have a positive value");
		
		// Stored as a boxed double under the key "PERIOD". getPeriod parses its string form, so a
		// textual value under the same key is read back too.
		t.setAttribute(TaskAttributes.Period.getXmlString(), period);
	}
	
	/**
	 * Returns the period of the task {@code t}.
	 * That is, the time (in seconds) between two consecutive activations of actor {@code t}.
	 * 
	 * @param t
	 * 				the task
	 * @return
	 * 				the period
	 */
	public static double getPeriod(Task t) {
		// the attribute may be stored as a number or as its textual form
		return Double.parseDouble(getAttribute(t, TaskAttributes.Period.getXmlString()).toString());
	}
	

}
