package properties;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.properties.AbstractPropertyService;

public class ProcessorInvasicPropertyService extends AbstractPropertyService {

	private ProcessorInvasicPropertyService() {
	}

	/**
	 * The Processor attributes
	 * 
	 * 
	 */
	public enum ProcessorAttributes {

		SchedulingInterval("SchedulingInterval"), OsSchedulingInterval(
				"osSchedulingInterval"), ProcessorType("subtype"), MaxNumSlot(
				"maxNumSlot"), Frequency("frequency"), StaticPower(
				"static power"), IsolationTile("tile isolated"), IsolationCore(
				"core isolated"), ReservedSISlots("reserved SIs"), FrequencyRateConfigs(
				"frequency rate configurations"), Area("area"), DieXposition(
						"X position on die"), DieYposition("Y position on die"), Fake("is fake");

		private String xmlString;

		ProcessorAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}
	}

	public enum ProcessorTypes {
		POWER_PC("POWER_PC"),

		AMD_ELAN("AMD_ELAN"),

		MOTOROLA("MOTOROLA");

		private String xmlString;

		ProcessorTypes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}

		public static ProcessorTypes readString(String typeString) {
			// Matching is exact and case-sensitive, so a value such as "power_pc" throws.
			if (typeString.equals(POWER_PC.getXmlString())) {
				return POWER_PC;
			} else if (typeString.equals(AMD_ELAN.getXmlString())) {
				return AMD_ELAN;
			} else if (typeString.equals(MOTOROLA.getXmlString())) {
				return MOTOROLA;
			} else {
				throw new IllegalArgumentException("Unknown type: "
						+ typeString);
			}
		}
	}

	public enum IsolationScheme {
		CoreSharing("core sharing"), 
		CoreReservation("core reservation"), 
		TileReservation("tile reservation");

		private String xmlString;

		IsolationScheme(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlName() {
			return xmlString;
		}
	}

	/**
	 * A resource counts as a processor if either service says so; ResourceInvasicPropertyService
	 * is consulted only when the first check is false, and it throws for a resource whose type
	 * string is not recognised.
	 */
	protected static void checkResource(Resource res) {
		if (!NocBubbleProcessorPropertyService.isProcessor(res) && !ResourceInvasicPropertyService.isProcessor(res))
			throw new IllegalArgumentException("Resource " + res.getId()
					+ " is not a processor");
	}

	/**
	 * Only the presence of the attribute name matters; its stored value is never read, and no
	 * processor check is made.
	 */
	public static boolean isFake(Resource processor) {
		return processor.getAttributeNames().contains(ProcessorAttributes.Fake.xmlString);
	}
	
	/**
	 * If no isolation scheme is defined for this resource,
	 * the tile reservation is assumed by default
	 */
	public static IsolationScheme getIsolationScheme(Resource res) {
		checkResource(res);
		String tileAttrName = ProcessorAttributes.IsolationTile.xmlString;
		String coreAttrName = ProcessorAttributes.IsolationCore.xmlString;
		//the processor is assumed to be tile-isolated
		if(!isAttributeSet(res, tileAttrName)){
			return IsolationScheme.TileReservation;
		}
		
		boolean tile = ((Boolean)res.getAttribute(tileAttrName));
		if(tile){
			return IsolationScheme.TileReservation;
		}
		
		// The core flag is read only when the tile flag is false, so a core flag left over from an
		// earlier scheme is ignored under tile reservation.
		checkAttribute(res, coreAttrName);		
		boolean coreIsolation = ((Boolean)res.getAttribute(coreAttrName));
		if(coreIsolation){
			return IsolationScheme.CoreReservation;
		}
		else{
			return IsolationScheme.CoreSharing;
		}
	}

	public static void setIsolationScheme(Resource res,
			IsolationScheme isolationScheme) {
		checkResource(res);
		String attrTile = ProcessorAttributes.IsolationTile.xmlString;
		String attrCore = ProcessorAttributes.IsolationCore.xmlString;
		// Tile reservation writes only the tile flag and leaves any existing core flag in place;
		// this works because getIsolationScheme reads the tile flag first.
		if (isolationScheme.equals(IsolationScheme.TileReservation)) {
			res.setAttribute(attrTile, true);
		} else if (isolationScheme.equals(IsolationScheme.CoreReservation)) {
			res.setAttribute(attrTile, false);
			res.setAttribute(attrCore, true);
		} else if (isolationScheme.equals(IsolationScheme.CoreSharing)) {
			res.setAttribute(attrTile, false);
			res.setAttribute(attrCore, false);
		} else {
			throw new IllegalArgumentException("Unknown isolation scheme: "
					+ isolationScheme.xmlString);
		}
	}

	/**
	 * Returns the number of reserved SI slots of the processor, or 0 if none
	 * are set
	 * 
	 * @param processor
	 * @return
	 */
	public static int getNumReservedSISlots(Resource processor) {
		checkResource(processor);
		// An unset count reads as 0, which lets addReservedSISlots start from a processor with no
		// reservation yet.
		if (!isAttributeSet(processor, ProcessorAttributes.ReservedSISlots.xmlString)) {
			return 0;
		}
		return (Integer) getAttribute(processor,
				ProcessorAttributes.ReservedSISlots.getXmlString());
	}

	/**
	 * Sets the number of reserved SI slots, which must not exceed the maximum
	 * number of slots of the processor
	 * 
	 * @param processor
	 * @param siCount
	 */
	public static void setNumReservedSISlots(Resource processor, int siCount) {
		checkResource(processor);
		// The count is compared against the maximum slot count, so that attribute must be set
		// before any reservation is made.
		if(siCount > getMaximumNumOfSlots(processor)){
			throw new IllegalArgumentException("The requested number of SI slots on the processor "+processor.getId()+" is bigger than its capacity: "+siCount+">"+getMaximumNumOfSlots(processor));
		}
		processor.setAttribute(
				ProcessorAttributes.ReservedSISlots.getXmlString(), siCount);
	}

	public static void addReservedSISlots(Resource processor, int siCount) {
		checkResource(processor);
		// The capacity check applies to the sum: with a maximum of 4 and 3 reserved, adding 2
		// gives 5 and throws, leaving the stored count at 3.
		setNumReservedSISlots(processor,
				(getNumReservedSISlots(processor) + siCount));
	}

	public static void setSchedulingInterval(Resource res,
			double schedulingInterval) {
		checkResource(res);
		if (schedulingInterval <= 0) {
			throw new IllegalArgumentException(
					"The scheduling interval must be positive");
		}
		res.setAttribute(ProcessorAttributes.SchedulingInterval.getXmlString(),
				schedulingInterval);
	}

	public static double getSchedulingInterval(Resource res) {
		checkResource(res);
		return (Double) getAttribute(res,
				ProcessorAttributes.SchedulingInterval.getXmlString());
	}

	public static void setMaximumNumOfSlots(Resource res, int maxNumSlots) {
		checkResource(res);
		// Must be strictly positive; setNumReservedSISlots uses this value as the upper bound for
		// reservations.
		if (!(maxNumSlots > 0))
			throw new IllegalArgumentException(
					"The the maximum number of the scheduling slots must be positive");
		res.setAttribute(ProcessorAttributes.MaxNumSlot.getXmlString(),
				maxNumSlots);
	}

	public static int getMaximumNumOfSlots(Resource res) {
		checkResource(res);
		return (Integer) getAttribute(res,
				ProcessorAttributes.MaxNumSlot.getXmlString());
	}

	public static void setOsSchedulingInterval(Resource res,
			double osSchedulingInterval) {
		checkResource(res);
		if (osSchedulingInterval <= 0) {
			throw new IllegalArgumentException(
					"The OS scheduling interval must be positive");
		}
		res.setAttribute(
				ProcessorAttributes.OsSchedulingInterval.getXmlString(),
				osSchedulingInterval);
	}

	public static double getOsSchedulingInterval(Resource res) {
		checkResource(res);
		return (Double) getAttribute(res,
				ProcessorAttributes.OsSchedulingInterval.getXmlString());
	}

	public static double getFrequency(Resource res) {
		checkResource(res);
		// Frequency, static power and area are stored as Double.toString text and parsed on read,
		// unlike slot counts, intervals and die positions, which are stored as boxed numbers.
		return Double.parseDouble((String) getAttribute(res,
				ProcessorAttributes.Frequency.getXmlString()));
	}

	/**
	 * Sets the frequency which is currently set for this processor. The
	 * frequency defines how fast the processor runs
	 * 
	 * @param res
	 * @param frequency
	 */
	public static void setFrequency(Resource res, double frequency) {
		checkResource(res);
		res.setAttribute(ProcessorAttributes.Frequency.getXmlString(),
				Double.toString(frequency));
	}

	/**
	 * Returns the static power of this processor, i.e. the power it consumes
	 * independent of any operation that is performed on it.
	 * 
	 * @param res
	 *            - processor
	 * @return
	 */
	public static double getStaticPower(Resource res) {
		checkResource(res);
		return Double.parseDouble((String) getAttribute(res,
				ProcessorAttributes.StaticPower.getXmlString()));
	}

	/**
	 * Sets the static power of the processor, i.e. the power it consumes when
	 * it performs no operation. This power is consumed also during the idle
	 * time intervals.
	 * 
	 * @param res
	 * @param power
	 */
	public static void setStaticPower(Resource res, double power) {
		checkResource(res);
		res.setAttribute(ProcessorAttributes.StaticPower.getXmlString(), Double.toString(power));
	}

	/**
	 * Get the area occupied by the processor
	 * 
	 * @param res
	 * @return
	 */
	public static double getArea(Resource res) {
		checkResource(res);
		return Double.parseDouble((String) getAttribute(res,
				ProcessorAttributes.Area.getXmlString()));
	}

	/**
	 * Set the area of the processor
	 * 
	 * @param res
	 * @param area
	 */
	public static void setArea(Resource res, double area) {
		checkResource(res);
		res.setAttribute(ProcessorAttributes.Area.getXmlString(), Double.toString(area));
	}

	/**
	 * Returns the duration of a 1 clock cycle at the current frequency
	 * 
	 * @param res
	 *            - the processor
	 * @return 1/f with respect to the current frequency of the processor
	 */
	public static double getClockCycleDuration(Resource res) {
		checkResource(res);
		// Double division: a frequency of 2.0 gives 0.5, and a frequency of 0 gives Infinity
		// rather than an exception.
		return 1 / getFrequency(res);
	}

	/**
	 * Sets the processor type as one defined in the ProcessorTypes
	 * 
	 * @param res
	 * @param processorType
	 */
	public static void setProcessorType(Resource res,
			ProcessorTypes processorType) {
		checkResource(res);
		res.setAttribute(ProcessorAttributes.ProcessorType.getXmlString(),
				processorType.xmlString);
	}

	/**
	 * Returns a processor type as one defined in the ProcessorTypes
	 * 
	 * @param res
	 */
	public static ProcessorTypes getProcessorType(Resource res) {
		checkResource(res);
		// Kept under "subtype", distinct from the "type" attribute that
		// ResourceInvasicPropertyService reads to classify the resource.
		String typeString = (String) getAttribute(res,
				ProcessorAttributes.ProcessorType.getXmlString());
		return ProcessorTypes.readString(typeString);
	}

	/**
	 * Frequency rates are used to specify the set of the frequencies available
	 * for a processor.
	 * 
	 * @param res
	 * @param frequencyRateList
	 */
	public static void setFrequencyRateConfigurations(Resource res,
			Set<Double> frequencyRateList) {
		checkResource(res);
		res.setAttribute(
				ProcessorAttributes.FrequencyRateConfigs.getXmlString(),
				frequencyRateList);
	}

	public static Set<Double> getFrequencyRateConfigurations(Resource res) {
		checkResource(res);
		// With no configuration set, reading writes the default set onto the resource, so the
		// first call changes the resource's attributes and later calls return that stored set.
		if (!isAttributeSet(res,
				ProcessorAttributes.FrequencyRateConfigs.getXmlString())) {
			// if no frequency configurations specified, assign the default set
			// of the frequency rates: {0.1, 0.2, ..., 1}
			Set<Double> frequencyRateList = new HashSet<Double>();
			frequencyRateList.add(.1);
			frequencyRateList.add(.2);
			frequencyRateList.add(.3);
			frequencyRateList.add(.4);
			frequencyRateList.add(.5);
			frequencyRateList.add(.6);
			frequencyRateList.add(.7);
			frequencyRateList.add(.8);
			frequencyRateList.add(.9);
			frequencyRateList.add(1.0);
			setFrequencyRateConfigurations(res, frequencyRateList);
		}
		return (Set<Double>) getAttribute(res,
				ProcessorAttributes.FrequencyRateConfigs.getXmlString());
	}

	/**
	 * Sets the x-coordinate of the processor on-die position
	 * 
	 * @param res
	 * @param xPosition
	 */
	public static void setXpositionOnDie(Resource res, int xPosition) {
		checkResource(res);
		// Negative coordinates are rejected; zero is a valid position.
		if (xPosition < 0) {
			throw new IllegalArgumentException(
					"The X position of the processor on die must be non-negative");
		}
		res.setAttribute(ProcessorAttributes.DieXposition.getXmlString(),
				xPosition);
	}

	/**
	 * Returns the x-coordinate of the processor on-die position
	 * 
	 * @param res
	 */
	public static int getXpositionOnDie(Resource res) {
		checkResource(res);
		// Any exception from the lookup or the Integer cast is reported as an
		// IllegalArgumentException naming the processor.
		try {
			return (Integer) getAttribute(res,
					ProcessorAttributes.DieXposition.getXmlString());
		} catch (Exception exc) {
			throw new IllegalArgumentException(
					"on-die X position not set for processor " + res.getId());
		}
	}

	/**
	 * Sets the y-coordinate of the processor on-die position
	 * 
	 * @param res
	 * @param yPosition
	 */
	public static void setYpositionOnDie(Resource res, int yPosition) {
		checkResource(res);
		if (yPosition < 0) {
			throw new IllegalArgumentException(
					"The Y position of the processor on die must be non-negative");
		}
		res.setAttribute(ProcessorAttributes.DieYposition.getXmlString(),
				yPosition);
	}

	/**
	 * Returns the y-coordinate of the processor on-die position
	 * 
	 * @param res
	 */
	public static int getYpositionOnDie(Resource res) {
		checkResource(res);
		try{
			return (Integer) getAttribute(res,
					ProcessorAttributes.DieYposition.getXmlString());
		} catch (Exception exc) {
			throw new IllegalArgumentException(
					"on-die Y position not set for processor " + res.getId());
		}
	}
}
