/*
 * Reads and writes per-process attributes on OpenDSE Task objects, keyed by the strings held in
 * ProcessAttributes. Every accessor first calls checkProcess. Any task that TaskPropertyService
 * does not report as a process is therefore rejected with IllegalArgumentException before any
 * attribute is read or written. The WCET, active time, SI slot, context bit, frequency rate and
 * frequency cluster accessors also pass the task through
 * TaskInvasicPropertyService.checkImplemented. Setters check their range before storing, and each
 * getter must cast or parse back the same form its own setter stored.
 */
package properties;

import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.AbstractPropertyService;
import net.sf.opendse.model.properties.TaskPropertyService;

/**
 * Defines the properties of the process that are related to the invasic
 * architecture
 * 
 */

public class ProcessInvasicPropertyService extends
		AbstractPropertyService {

	/**
	 * Prevent creation of property service object
	 */
	private ProcessInvasicPropertyService() {
	}

	/**
	 * The Process attributes
	 * 
	 * 
	 */
	public enum ProcessAttributes {
		/**
		 * Each constant carries the attribute name its value is stored under on the task. Changing
		 * one of these strings changes which attribute is read, so values already written under
		 * the old name are no longer found.
		 */
		HardDeadline("hard deadline"), SoftDeadline("soft deadline"), WCET(
				"WCET (max freq)"), ActiveTime("active time (max freq)"), ContextBitCount(
				"code bits"), SIslots("SI slots"), MaxPower(
				"power [stat + dyn(f_max)]"),Load("load"),
				FrequencyRate("frequency rate"), frequencyClusterId("frequency cluster id");

		private String xmlString;

		ProcessAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}

	}


	/**
	 * This is the shared guard for every accessor below. It throws before any read or write, so a
	 * task that is not a process is never changed.
	 */
	protected static void checkProcess(Task task) {
		if(!TaskPropertyService.isProcess(task)){
			throw new IllegalArgumentException("Task "+task.getId()+" is not a process");
		}
	}
	
	/**
	 * Deadlines are stored as strings through Double.toString, so 2.5 becomes "2.5", and the
	 * getters parse them back. Zero or a negative value throws before anything is stored.
	 */
	public static void setHardDeadline(Task task, double hardDeadline) {
		checkProcess(task);
		if (hardDeadline <= 0)
			throw new IllegalArgumentException(
					"The hard deadline must have a positive value");
		task.setAttribute(ProcessAttributes.HardDeadline.getXmlString(),
				Double.toString(hardDeadline));
	}

	public static double getHardDeadline(Task task) {
		checkProcess(task);
		// The String cast matches how setHardDeadline stores the value. The soft deadline getter
		// pairs with its setter in the same way.
		return Double.parseDouble((String) getAttribute(task,
				ProcessAttributes.HardDeadline.getXmlString()));
	}

	public static void setSoftDeadline(Task task, double softDeadline) {
		checkProcess(task);
		if (softDeadline <= 0)
			throw new IllegalArgumentException(
					"The soft deadline must have a positive value");
		task.setAttribute(ProcessAttributes.SoftDeadline.getXmlString(),
				Double.toString(softDeadline));
	}

	public static double getSoftDeadline(Task task) {
		checkProcess(task);
		return Double.parseDouble((String) getAttribute(task,
				ProcessAttributes.SoftDeadline.getXmlString()));
	}

	public static void setWCET(Task task, double WCET) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		if (WCET <= 0)
			throw new IllegalArgumentException(
					"The WCET must have a positive value");
		// WCET is stored as a boxed Double rather than a string, unlike the deadlines. getWCET
		// therefore casts instead of parsing, and the setter and getter must change together.
		task.setAttribute(ProcessAttributes.WCET.getXmlString(), WCET);
	}

	public static double getWCET(Task task) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		return (Double) getAttribute(task, ProcessAttributes.WCET.getXmlString());
	}

	/**
	 * Active time follows the same pattern as WCET: it must be positive, passes both guards, and
	 * is kept as a boxed Double.
	 */
	public static void setActiveTime(Task task, double activeTime) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		if (activeTime <= 0)
			throw new IllegalArgumentException(
					"The active time must have a positive value");
		task.setAttribute(ProcessAttributes.ActiveTime.getXmlString(),
				activeTime);
	}

	public static double getActiveTime(Task task) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		return (Double) getAttribute(task,
				ProcessAttributes.ActiveTime.getXmlString());
	}

	public static void setNumSIslots(Task task, int siSlots) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		// Zero SI slots is accepted here, while the other numeric setters demand a strictly
		// positive value. For example, 0 is stored and -1 throws.
		if (!(siSlots >= 0))
			throw new IllegalArgumentException(
					"The the number of SI slots must be non-negative");
		task.setAttribute(ProcessAttributes.SIslots.getXmlString(), siSlots);
	}

	public static int getNumSIslots(Task task) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		return (Integer) getAttribute(task, ProcessAttributes.SIslots.getXmlString());
	}

	public static void setContextBitCount(Task task, int contextBitCount) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		if (!(contextBitCount > 0))
			throw new IllegalArgumentException(
					"The context bits must have a positive value");
		task.setAttribute(ProcessAttributes.ContextBitCount.getXmlString(),
				contextBitCount);
	}

	/**
	 * Reads back the Integer that setContextBitCount stores, under the same "code bits" attribute
	 * name.
	 */
	public static int getContextBits(Task task) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		return (Integer) getAttribute(task,
				ProcessAttributes.ContextBitCount.getXmlString());
	}

	/**
	 * Max power and load pass only the process guard, not checkImplemented. Both require a
	 * strictly positive value and are stored as boxed Doubles.
	 */
	public static void setMaxPower(Task task, double power) {
		checkProcess(task);
		if (power <= 0)
			throw new IllegalArgumentException(
					"The power must have a positive value");
		task.setAttribute(ProcessAttributes.MaxPower.getXmlString(), power);
	}

	public static double getMaxPower(Task task) {
		checkProcess(task);
		return (Double) getAttribute(task, ProcessAttributes.MaxPower.getXmlString());
	}
	
	public static void setLoad(Task task, double load) {
		checkProcess(task);
		if (load <= 0)
			throw new IllegalArgumentException(
					"The load must have a positive value");
		task.setAttribute(ProcessAttributes.Load.getXmlString(), load);
	}

	public static double getLoad(Task task) {
		checkProcess(task);
		return (Double) getAttribute(task, ProcessAttributes.Load.getXmlString());
	}
	
	/**
	 * The getter and setter for frequency rate apply the same two guards. The setter rejects zero
	 * and negatives, so a rate of 0.5 is stored but 0 throws.
	 */
	public static double getFrequencyRate(Task task) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		return (Double) getAttribute(task, ProcessAttributes.FrequencyRate.getXmlString());
	}

	public static void setFrequencyRate(Task task, double frequencyRate) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		if (frequencyRate <= 0)
			throw new IllegalArgumentException(
					"The frequency rate must have a positive value");
		task.setAttribute(ProcessAttributes.FrequencyRate.getXmlString(), frequencyRate);
	}

	public static String getFrequencyClusterId(Task task) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		return (String) getAttribute(task, ProcessAttributes.frequencyClusterId.getXmlString());
	}

	/**
	 * No range or null check is made on the id. Only the process and checkImplemented guards run
	 * before it is stored.
	 */
	public static void setFrequencyClusterId(Task task, String id) {
		checkProcess(task);
		TaskInvasicPropertyService.checkImplemented(task);
		task.setAttribute(ProcessAttributes.frequencyClusterId.getXmlString(), id);
	}
}
