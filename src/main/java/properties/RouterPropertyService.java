/*
 * Stores position, energy per bit, latency and frequency attributes on resources that
 * ResourceInvasicPropertyService classifies as routers. Every accessor calls checkResource first,
 * which needs the resource's type attribute to read "router". setType must therefore have run
 * before any of these methods. Values are stored as boxed numbers and the getters cast them back.
 * getClockCycleDuration derives a cycle time from the stored frequency.
 */
package properties;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.properties.AbstractPropertyService;

public class RouterPropertyService extends AbstractPropertyService{

	private RouterPropertyService(){}
	
	/**
	 * The router attributes
	 * 
	 * 
	 */
	public enum RouterAttributes {
		/**
		 * Each string is the attribute name the value is stored under on the router resource.
		 */
		X_pos("x position"), Y_pos("y position"), 
		EnergyPerBit("energyPerBit"), LatencyCycles("latency"),
		Frequency("frequency");

		private String xmlString;

		RouterAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}
	}


	protected static void checkResource(Resource res) {
		// isRouter throws for an unrecognized type string. Such a resource also ends in
		// IllegalArgumentException, but with a different message.
		if (!ResourceInvasicPropertyService.isRouter(res))
			throw new IllegalArgumentException("Resource " + res.getId()
					+ " is not a router");
	}
	
	public static void setYposition(Resource res, int yPos) {
		checkResource(res);
		// Coordinates must be zero or more. For example, (0, 3) is accepted, while -1 throws
		// before anything is stored.
		if (!(yPos >= 0)) {
			throw new IllegalArgumentException(
					"The y position must be non-negative");
		}
		res.setAttribute(RouterAttributes.Y_pos.getXmlString(), yPos);
	}

	public static void setXposition(Resource res, int xPos) {
		checkResource(res);
		if (!(xPos >= 0)) {
			throw new IllegalArgumentException(
					"The x position must be non-negative");
		}
		res.setAttribute(RouterAttributes.X_pos.getXmlString(), xPos);
	}
	
	public static int getXposition(Resource res) {
		checkResource(res);
		return (Integer) getAttribute(res,
				RouterAttributes.X_pos.getXmlString());
	}
	
	public static int getYposition(Resource res) {
		checkResource(res);
		return (Integer) getAttribute(res,
				RouterAttributes.Y_pos.getXmlString());
	}
	
	public static void setEnergyPerBit(Resource res, double energyPerBit) {
		checkResource(res);
		// Zero energy is allowed; only a negative value throws.
		if (energyPerBit < 0) {
			throw new IllegalArgumentException(
					"The energy per bit must be non-negative");
		}
		res.setAttribute(RouterAttributes.EnergyPerBit.getXmlString(), energyPerBit);
	}
	
	public static double getEnergyPerBit(Resource res) {
		checkResource(res);
		return (Double) getAttribute(res,
				RouterAttributes.EnergyPerBit.getXmlString());
	}

	/**
	 * Sets the latency of the router as a number of clock cycles
	 * 
	 * @param res
	 * @param latencyCycles
	 */
	public static void setLatencyCycles(Resource res, int latencyCycles) {
		checkResource(res);
		// A latency of zero cycles is accepted; only negative counts throw.
		if (!(latencyCycles >= 0)) {
			throw new IllegalArgumentException(
					"The latency cycles must be non-negative");
		}
		res.setAttribute(RouterAttributes.LatencyCycles.getXmlString(), latencyCycles);
	}

	public static int getLatencyCycles(Resource res) {
		checkResource(res);
		return (Integer) getAttribute(res,
				RouterAttributes.LatencyCycles.getXmlString());
	}
	
	/**
	 * Returns the operating frequency of the router
	 * @param res
	 * @return
	 */
	public static int getFrequency(Resource res) {
		checkResource(res);
		// The Integer cast matches setFrequency, which takes an int.
		return (Integer) getAttribute(res,
				RouterAttributes.Frequency.getXmlString());
	}

	public static void setFrequency(Resource res, int frequency) {
		checkResource(res);
		res.setAttribute(RouterAttributes.Frequency.getXmlString(), frequency);
	}
	
	/**
	 * Returns the duration of a 1 clock cycle at the current frequency
	 * @param res - the router
	 * @return	1/f with respect to the current frequency of the router
	 */
	public static double getClockCycleDuration(Resource res){
		checkResource(res);
		// The 1.0 forces floating-point division. With an integer 1, a frequency of 500 would give
		// 0 instead of 0.002. A stored frequency of 0 gives Infinity rather than an exception.
		return 1.0/getFrequency(res);
	}
}
