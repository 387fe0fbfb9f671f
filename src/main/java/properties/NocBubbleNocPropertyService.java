package properties;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.properties.AbstractPropertyService;

/**
 * <p>
 * Class to store and retrieve attributes of the NoCBubble links
 * 
 */
public class NocBubbleNocPropertyService extends AbstractPropertyService {

	/**
	 * Private constructor: every member is static.
	 */
	private NocBubbleNocPropertyService() {
	}

	/**
	 * Class which enumerates all attributes the NoC bubble has
	 * 
	 */
	public static enum NocBubbleNocAttributes {

		/*************************
		 * Router Generic Attributes
		 **************************/

		RouterEnergyPerBit("RouterEnergyPerBit"), 
		/**
		 * Some stored keys differ from the enum names: RouterLatencyCycles is stored as
		 * "RouterLatency" and LinkMaxServiceLevel as "LinkMaxSL".
		 */
		RouterLatencyCycles("RouterLatency"),
		RouterFrequency("RouterFrequency"), 

		/*************************
		 * Link Generic Attributes
		 **************************/
		LinkBitWidth("LinkBitWidth"), 
		LinkWireLength("LinkWireLength"), 
		LinkMaxServiceLevel("LinkMaxSL"), 
		LinkBandWidth("LinkBandwidth");

		private String xmlString;

		NocBubbleNocAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}
	}
	
	
	/**
	 * A resource is accepted only if its "id" attribute equals the literal "Noc Bubble". Every
	 * router and link accessor calls this except the wire length pair.
	 */
	protected static void checkResource(Resource res) {
		if (!res.getAttribute("id").equals("Noc Bubble"))
			throw new IllegalArgumentException("Resource " + res.getId() + " is not a Noc Bubble");

	}

	

	
	/**
	 * This uses a different test from checkResource. Any resource without a "TYPE" attribute
	 * counts, which is the key that NocBubbleProcessorPropertyService treats as marking a
	 * processor.
	 */
	public static boolean isNocBubble(Resource res)
	{
		return !res.getAttributeNames().contains("TYPE");
	}

	/**
	 * @param res
	 * @param energyPerBit
	 */
	public static void setRouterEnergyPerBit(Resource res, double energyPerBit) {
		checkResource(res);
		if (energyPerBit < 0.0)
			throw new IllegalArgumentException("The energy per bit must be non-negative");

		res.setAttribute(NocBubbleNocAttributes.RouterEnergyPerBit.getXmlString(), energyPerBit);

	}

	/**
	 * @param res
	 * @return double value of routerEnergyPerBit for the specified resource
	 */
	public static double getRouterEnergyPerBit(Resource res) {

		checkResource(res);
		// Unboxing requires the stored value to be a Double, which setRouterEnergyPerBit stores.
		return (double) getAttribute(res, NocBubbleNocAttributes.RouterEnergyPerBit.getXmlString());
	}

	/**
	 * @param res
	 * @param latencyCycles
	 */
	public static void setRouterLatencyCycles(Resource res, int latencyCycles) {
		checkResource(res);
		if (latencyCycles < 0)
			throw new IllegalArgumentException("The latency cycles must be non-negative");

		res.setAttribute(NocBubbleNocAttributes.RouterLatencyCycles.getXmlString(), latencyCycles);
	}

	/**
	 * @param res
	 * @return int value of routerLatencyCycles for the specified resource
	 */
	public static int getRouterLatencyCycles(Resource res) {

		checkResource(res);

		// Requires an Integer value, as stored by setRouterLatencyCycles.
		return (int) getAttribute(res, NocBubbleNocAttributes.RouterLatencyCycles.getXmlString());
	}

	/**
	 * @param res
	 * @param linkBitWidth
	 */
	public static void setLinkBitWidth(Resource res, int linkBitWidth) {

		checkResource(res);

		// Zero is accepted here; only negative widths throw.
		if (linkBitWidth < 0)
			throw new IllegalArgumentException("The link bit width must be non-negative");

		res.setAttribute(NocBubbleNocAttributes.LinkBitWidth.getXmlString(), linkBitWidth);
	}

	/**
	 * @param res
	 * @return link bit width for the specified resource
	 */
	public static int getLinkBitWidth(Resource res) {

		checkResource(res);

		return (int) getAttribute(res, NocBubbleNocAttributes.LinkBitWidth.getXmlString());
	}

	// -------------------Frequency---------------------

	/**
	 * @param res
	 * @return the frequency of the router with the given resource
	 */
	public static int getRouterFrequency(Resource res) {

		checkResource(res);

		return (int) getAttribute(res, NocBubbleNocAttributes.RouterFrequency.getXmlString());
	}

	/**
	 * @param res
	 * @param frequency
	 */
	public static void setRouterFrequency(Resource res, int frequency) {

		checkResource(res);
		// No range check: zero and negative frequencies are stored as given.
		res.setAttribute(NocBubbleNocAttributes.RouterFrequency.getXmlString(), frequency);
	}
	/**
	 * @param res
	 * @return the clock cycle duration of the router with the given resource
	 */
	public static double getRouterClockCycleDuration(Resource res) {
		checkResource(res);
		
		// Cycle duration is the reciprocal of the frequency. For example, a frequency of 500 gives
		// 0.002. A frequency of 0 gives Infinity, since the division is in double.
		return (1.0 / (int) getAttribute(res, NocBubbleNocAttributes.RouterFrequency.getXmlString()));
	}


	/**
	 * @param res
	 * @param length
	 */
	public static void setLinkWireLength(Resource res, double length) {
		// Neither this setter nor its getter calls checkResource, so any resource is accepted.
		if (length <= 0.0)
			throw new IllegalArgumentException("The link length must be positive");

		res.setAttribute(NocBubbleNocAttributes.LinkWireLength.getXmlString(), length);
	}

	/**
	 * @param res
	 * @return link wire length of the specified resource
	 */
	public static double getLinkWireLength(Resource res) {
		return ((double) getAttribute(res, NocBubbleNocAttributes.LinkWireLength.getXmlString()));
	}

	/**
	 * @param res
	 * @param maxSL
	 */
	public static void setLinkMaxServiceLevel(Resource res, int maxSL) {
		checkResource(res);
		// At least one service level is required.
		if (maxSL <= 0)
			throw new IllegalArgumentException("The link maxSL of the Noc Bubble must be positive");

		res.setAttribute(NocBubbleNocAttributes.LinkMaxServiceLevel.getXmlString(), maxSL);

	}

	/**
	 * @param res
	 * @return link maxSL of the specified resource
	 */
	public static int getLinkMaxServiceLevel(Resource res) {
		checkResource(res);

		return (int) getAttribute(res, NocBubbleNocAttributes.LinkMaxServiceLevel.getXmlString());
	}

	/**
	 * @param res
	 * @param bandWidth
	 */
	public static void setLinkBandWidth(Resource res, double bandWidth) {
		checkResource(res);

		if (bandWidth <= 0.0)
			throw new IllegalArgumentException("The link bandWidth of the noc bubble must be positive");

		res.setAttribute(NocBubbleNocAttributes.LinkBandWidth.getXmlString(), bandWidth);
	}

	/**
	 * @param res
	 * @return link band width
	 */
	public static double getLinkBandWidth(Resource res) {
		checkResource(res);

		return (double) getAttribute(res, NocBubbleNocAttributes.LinkBandWidth.getXmlString());
	}

	
	}
