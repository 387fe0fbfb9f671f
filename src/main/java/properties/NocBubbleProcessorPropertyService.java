package properties;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.properties.AbstractPropertyService;

/**
 * Class to store and retrieve attributes of NoC bubble processors.
 * 
 */
public class NocBubbleProcessorPropertyService extends AbstractPropertyService {

	/**
	 * Private constructor: every member is static.
	 */
	private NocBubbleProcessorPropertyService() {
	}

	/**
	 * ProcessorType's key "TYPE" doubles as the marker that identifies a resource as a processor.
	 */
	public static enum NocBubbleProcessorAttributes {

		/*******************************
		 * Processor Generic Attributes
		 ********************************/

		SchedulingInterval("SchedulingInterval"), // Size of the scheduling
													// interval
		OsSchedulingInterval("osSchedulingInterval"), // Size of the scheduling
														// interval for the OS
		ProcessorType("TYPE"), // For processors only!
		BitWidth("bitWidth"), // Bit width of processor
		MaxNumSlot("maxNumSlot"), // Max. active number of slots in one
									// scheduling interval
		MinCycleDuration("MIN_CYCLE_DURATION"), // The minimal cycle duration
												// of the processor

		X_pos("XCOORDINATEMESH"), // the position of the processor on the mesh
									// in X axis
		Y_pos("YCOORDINATEMESH"), // the position of the processor on the mesh
									// in Y axis

		Area("area (mm^2)");

		private String xmlString;

		NocBubbleProcessorAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}
	}

	// ---------Methods for this Specific Property Service---------------------//

	protected static void checkResource(Resource res) {
		// A resource counts as a processor only if it already carries a "TYPE" attribute. Every
		// accessor here, including setProcessorType, therefore needs that attribute to be present
		// beforehand.
		if (!res.getAttributeNames().contains(NocBubbleProcessorAttributes.ProcessorType.getXmlString()))
			throw new IllegalArgumentException("Resource " + res.getId() + " is not a processor");

	}

	/**
	 * Same test as checkResource, but it returns false instead of throwing.
	 */
	public static boolean isProcessor(Resource res) {
		return res.getAttributeNames().contains(NocBubbleProcessorAttributes.ProcessorType.getXmlString());
	}

	/**
	 * @param res
	 * @param schedulingInterval
	 *            Processor Attribute: Please enter Processor specific time unit
	 *            for scheduling
	 */
	public static void setSchedulingInterval(Resource res, double schedulingInterval) {
		checkResource(res);
		if (schedulingInterval <= 0.0)
			throw new IllegalArgumentException("The scheduling interval must be positive");

		res.setAttribute(NocBubbleProcessorAttributes.SchedulingInterval.getXmlString(), schedulingInterval);
	}

	/**
	 * @param res
	 * @return the Scheduling Interval of the specified Resource
	 */
	public static double getSchedulingInterval(Resource res) {
		checkResource(res);

		return (double) getAttribute(res, NocBubbleProcessorAttributes.SchedulingInterval.getXmlString());
	}

	/**
	 * @param res
	 * @param maxNumSlots
	 *            Processor Attribute: the maximum number of the scheduling
	 *            slots
	 */
	public static void setMaximumNumOfSlots(Resource res, int maxNumSlots) {
		checkResource(res);
		if (maxNumSlots <= 0)
			throw new IllegalArgumentException("The the maximum number of the scheduling slots must be positive");

		res.setAttribute(NocBubbleProcessorAttributes.MaxNumSlot.getXmlString(), maxNumSlots);
	}

	/**
	 * @param res
	 * @return the maximum number of the scheduling slots of the specified
	 *         resource
	 */
	public static int getMaximumNumOfSlots(Resource res) {
		checkResource(res);

		return (int) getAttribute(res, NocBubbleProcessorAttributes.MaxNumSlot.getXmlString());
	}

	/**
	 * @param res
	 * @param osSchedulingInterval
	 *            Processor Attribute: Please enter time unit for os scheduling
	 */
	public static void setOsSchedulingInterval(Resource res, double osSchedulingInterval) {
		checkResource(res);
		if (osSchedulingInterval <= 0.0)
			throw new IllegalArgumentException("The OS scheduling interval must be positive");

		res.setAttribute(NocBubbleProcessorAttributes.OsSchedulingInterval.getXmlString(), osSchedulingInterval);
	}

	/**
	 * @param res
	 * @return the OS Scheduling Interval of the specified resource
	 */
	public static double getOsSchedulingInterval(Resource res) {
		checkResource(res);

		return (double) getAttribute(res, NocBubbleProcessorAttributes.OsSchedulingInterval.getXmlString());
	}

	/**
	 * 
	 * @return the clock frequency, derived from the minimal cycle duration
	 */
	public static int getFrequency(Resource res) {
		checkResource(res);

		// MIN_CYCLE_DURATION has no setter here and must already be stored as a Double. The
		// reciprocal is truncated toward zero: a duration of 0.002 gives 500, and 0.003 gives 333.
		return (int) (1 / (double) getAttribute(res, NocBubbleProcessorAttributes.MinCycleDuration.getXmlString()));
	}

	/**
	 * @return the Area of the Processor
	 */
	public static double getArea(Resource res) {
		checkResource(res);

		// Reads and writes use ProcessorInvasicPropertyService's Area key, not this enum's Area
		// constant. Areas set through either service are therefore stored under that key.
		return (double) getAttribute(res, ProcessorInvasicPropertyService.ProcessorAttributes.Area.getXmlString());
	}

	
	/**
	 * @param res
	 * @param area
	 */
	public static void setArea(Resource res, double area) {
		checkResource(res);

		res.setAttribute(ProcessorInvasicPropertyService.ProcessorAttributes.Area.getXmlString(), area);
	}
	
	
	
	/**
	 * @param res
	 * @return the clock cycle duration, derived from the frequency
	 */
	public static double getClockCycleDuration(Resource res) {
		checkResource(res);

		// This goes through the truncated int frequency, so it does not simply return
		// MIN_CYCLE_DURATION. For example, 0.003 becomes 333 and then 0.003003. A duration above 1
		// truncates the frequency to 0, and the result becomes Infinity.
		return 1 / (double) getFrequency(res);
	}

	/**
	 * @param res
	 * @param linkBitWidth
	 */
	public static void setBitWidth(Resource res, int linkBitWidth) {
		checkResource(res);
		// Zero is accepted; only negative widths throw.
		if (linkBitWidth < 0)
			throw new IllegalArgumentException("The bit width must be non-negative");

		res.setAttribute(NocBubbleProcessorAttributes.BitWidth.getXmlString(), linkBitWidth);
	}

	/**
	 * @param res
	 * @return bit width for the specified processor
	 */
	public static int getBitWidth(Resource res) {
		checkResource(res);

		return (int) getAttribute(res, NocBubbleProcessorAttributes.BitWidth.getXmlString());
	}

	public static void setYposition(Resource res, int yPos) {
		checkResource(res);
		if (yPos < 0)
			throw new IllegalArgumentException("The y position must be non-negative");

		// Positions are stored as Strings, unlike the other numeric attributes here. The getters
		// parse them back.
		res.setAttribute(NocBubbleProcessorAttributes.Y_pos.getXmlString(), Integer.toString(yPos));
	}

	public static void setXposition(Resource res, int xPos) {
		checkResource(res);
		if (xPos < 0)
			throw new IllegalArgumentException("The x position must be non-negative");

		res.setAttribute(NocBubbleProcessorAttributes.X_pos.getXmlString(), Integer.toString(xPos));
	}

	/**
	 * @return the Position of Processor in x direction with respect to 0th co-ordinate
	 */
	public static int getXposition(Resource res) {
		// Parsing through double accepts both "3" and "3.0". Any fraction is truncated toward
		// zero, so "2.7" gives 2.
		checkResource(res);

		// The String of the x_position must be parsed to double
		return (int) Double.parseDouble((String)getAttribute(res,NocBubbleProcessorAttributes.X_pos.getXmlString()));
	}

	/**
	 * @return the Position of Processor in y direction with respect to 0th co-ordinate
	 */
	public static int getYposition(Resource res) {
		checkResource(res);
		// The String of the y_position must be parsed to double
		return (int) Double.parseDouble((String)getAttribute(res,NocBubbleProcessorAttributes.Y_pos.getXmlString()));
	
	}
	

	/**
	 * To store the given ProcessorType value in the Resource
	 */
	public static void setProcessorType(Resource res, ProcessorInvasicPropertyService.ProcessorTypes processorType) {
		checkResource(res);
		// Stores the type's XML string. getProcessorType maps back only POWER_PC, AMD_ELAN and
		// MOTOROLA, and throws for any other stored value.
		res.setAttribute(NocBubbleProcessorAttributes.ProcessorType.getXmlString(), processorType.getXmlString());
	}

	/**
	 * To get the ProcessorType value of the Processor Resource
	 */
	public static ProcessorInvasicPropertyService.ProcessorTypes getProcessorType(Resource res) {
		checkResource(res);
		String typeString = (String) getAttribute(res, NocBubbleProcessorAttributes.ProcessorType.getXmlString());

		if (typeString.equals(ProcessorInvasicPropertyService.ProcessorTypes.POWER_PC.getXmlString())) {
			return ProcessorInvasicPropertyService.ProcessorTypes.POWER_PC;
		} else if (typeString.equals(ProcessorInvasicPropertyService.ProcessorTypes.AMD_ELAN.getXmlString())) {
			return ProcessorInvasicPropertyService.ProcessorTypes.AMD_ELAN;
		} else if (typeString.equals(ProcessorInvasicPropertyService.ProcessorTypes.MOTOROLA.getXmlString())) {
			return ProcessorInvasicPropertyService.ProcessorTypes.MOTOROLA;
		} else

			throw new IllegalArgumentException("Unknown type for resource " + res.getId());
	}
	
	
}
