package properties;

import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.AbstractPropertyService;
import net.sf.opendse.model.properties.TaskPropertyService;

/**
 * Contains static methods to check and set communication properties
 */
public class CommunicationInvasicPropertyService extends AbstractPropertyService {

	private CommunicationInvasicPropertyService() {
	}

	/**
	 * Maps each communication attribute to the key under which it is stored on the task.
	 */
	public enum CommunicationAttributes {

		Payload("PAYLOAD"), ServiceLevel("SL"), MinServiceLevel(
				"minSL"), MaxHopDistance("max hop distance");
		private String xmlString;

		CommunicationAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}

	}

	/**
	 * Every getter and setter calls this first, so a task that is not a communication fails before
	 * any attribute is read or written.
	 */
	protected static void checkCommunication(Task task) {
		if (!TaskPropertyService.isCommunication(task))
			throw new IllegalArgumentException("Task " + task.getId()
					+ " is not a communication");
	}

	/**
	 * Sets the payload of the communication
	 * 
	 * @param task
	 * @param payload
	 */
	public static void setPayload(Task task, double payload) {
		checkCommunication(task);
		if (payload <= 0)
			throw new IllegalArgumentException(
					"The payload must have a positive value");
		// The payload is stored as a string, and getPayload casts it back to String before
		// parsing, so it only reads values written in this form.
		task.setAttribute(CommunicationAttributes.Payload.getXmlString(),
				Double.toString(payload));
	}

	/**
	 * Returns the payload of the communication
	 * 
	 * @param task
	 * @return payload
	 */
	public static double getPayload(Task task) {
		checkCommunication(task);
		return Double.parseDouble((String) getAttribute(task,
				CommunicationAttributes.Payload.getXmlString()));
	}

	/**
	 * Sets type of service level of the communication
	 * 
	 * @param task
	 * @param serviceLevel
	 */
	public static void setServiceLevel(Task task, int serviceLevel) {
		checkCommunication(task);
		// A service level can only be set on an implemented task. The minimum service level below
		// requires a specification task instead.
		TaskInvasicPropertyService.checkImplemented(task);
		if (serviceLevel < 0)
			throw new IllegalArgumentException(
					"The service level must have a non-negative value");
		// This is stored as a boxed Integer, not a string, which is the form the getter's int cast
		// expects.
		task.setAttribute(CommunicationAttributes.ServiceLevel.getXmlString(),
				serviceLevel);
	}

	/**
	 * Returns type of service level of the communication
	 * 
	 * @param task
	 * @return serviceLevel
	 */
	public static int getServiceLevel(Task task) {
		checkCommunication(task);
		TaskInvasicPropertyService.checkImplemented(task);
		return (int) getAttribute(task,
				CommunicationAttributes.ServiceLevel.getXmlString());
	}

	/**
	 * Sets the minimum service level of the communication
	 * 
	 * @param task
	 * @param serviceLevel
	 */
	public static void setMinimumServiceLevel(Task task, int serviceLevel) {
		checkCommunication(task);
		TaskInvasicPropertyService.checkSpecification(task);
		if (serviceLevel < 0)
			throw new IllegalArgumentException(
					"The service level must have a non-negative value");
		task.setAttribute(CommunicationAttributes.MinServiceLevel
				.getXmlString(), serviceLevel);
	}

	/**
	 * Returns the minimum service level of the communication
	 * 
	 * @param task
	 * @return
	 */
	public static int getMinimumServiceLevel(Task task) {
		// This getter accepts any communication task, without the specification check its setter
		// makes.
		checkCommunication(task);
		return (int) getAttribute(task,
				CommunicationAttributes.MinServiceLevel.getXmlString());
	}

	/**
	 * Sets the maximum hop distance of the communication
	 * 
	 * @param task
	 * @param hop
	 */
	public static void setHopDistance(Task task, int hop) {
		checkCommunication(task);
		TaskInvasicPropertyService.checkImplemented(task);
		// Zero hops are accepted and only negative values are rejected.
		if (hop < 0)
			throw new IllegalArgumentException(
					"The hop distance must have a non-negative value");
		task.setAttribute(CommunicationAttributes.MaxHopDistance
				.getXmlString(), hop);
	}

	/**
	 * Returns the maximum hop distance of the communication
	 * 
	 * @param task
	 * @return
	 */
	public static int getHopDistance(Task task) {
		checkCommunication(task);
		TaskInvasicPropertyService.checkImplemented(task);
		return (int) getAttribute(task,
				CommunicationAttributes.MaxHopDistance.getXmlString());
	}

}
