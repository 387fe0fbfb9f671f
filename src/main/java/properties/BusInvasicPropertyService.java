package properties;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.properties.AbstractPropertyService;

/**
 * Provides a static interface for Invasic attributes of the Bus resources.
 *
 */

public class BusInvasicPropertyService extends AbstractPropertyService {

	// *******************Enum*********************
	public enum BusAttributes {
		/**
		 * These strings are the attribute keys stored on the resource; X10UnitAdapter matches on
		 * the frequency key, so renaming it changes the conversion as well.
		 */
		ArbitrationIntervalCycles("arbitrationInterval"),
		WireLength("wireLength"),
		Frequency("frequency");

		private String xmlString;

		private BusAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}

	} // End of    public enum BusAttributes

	// *******************Service*********************
	private BusInvasicPropertyService() {
	}

	/**
	 * Checks that the given resource is a bus.
	 * 
	 * @param res
	 *            the resource to check
	 */
	protected static void checkResource(Resource res) {
		if (!ResourceInvasicPropertyService.isBus(res)) {
			throw new IllegalArgumentException("Resource " + res.getId() + " is not a Bus Resource");
		}
	}// End of protected static void checkResource(Resource res)

	public static void setArbitrationIntervalCycles(Resource res, int aiCycles) {
		checkResource(res);

		// Zero is rejected, keeping the access period computed from this value positive.
		if (aiCycles <= 0) {
			throw new IllegalArgumentException("The arbitration interval cycles of the bus must be positive");
		}

		// Stored as an Integer, which the getter casts back to int.
		res.setAttribute(BusAttributes.ArbitrationIntervalCycles.getXmlString(), aiCycles);

	} // End of public static void setArbitrationIntervalCycles

	public static int getArbitrationIntervalCycles(Resource res) {
		checkResource(res);
		return (int) getAttribute(res, BusAttributes.ArbitrationIntervalCycles.getXmlString());
	}

	public static void setFrequency(Resource res, double frequency) {
		checkResource(res);
		// Stored as a String because the getter and X10UnitAdapter both parse the text; storing a
		// Double would make the getter's cast fail.
		res.setAttribute(BusAttributes.Frequency.getXmlString(), Double.toString(frequency));
	} // End of setFrequency(Resource res, double frequency)

	public static double getFrequency(Resource res) {
		checkResource(res);
		return Double.parseDouble((String) getAttribute(res, BusAttributes.Frequency.getXmlString()));
	} // End of getFrequency(Resource res)

	public static double getClockCycleDuration(Resource res) {
		checkResource(res);
		// A zero frequency yields Infinity rather than an exception; 1.0E8 Hz gives 1.0E-8 s.
		return 1.0 / getFrequency(res);
	} // End of public static double getClockCycleDuration

	public static void setWireLength(Resource res, double length) {

		if (length <= 0) {
			throw new IllegalArgumentException("The bus length must be positive");
		}

		// Stored as a Double, which the getter casts back.
		res.setAttribute(BusAttributes.WireLength.getXmlString(), length);
	} // End of public static void setWireLength

	public static double getWireLength(Resource res) {
		return (double) getAttribute(res, BusAttributes.WireLength.getXmlString());
	} // End of public static double getWireLength

} // End of public class BusInvasicPropertyService
