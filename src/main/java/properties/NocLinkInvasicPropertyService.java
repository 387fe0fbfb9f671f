package properties;

import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.properties.AbstractPropertyService;

/**
 * <p>
 * Class to store and retrieve attributes of NoC links
 * 
 */
public class NocLinkInvasicPropertyService extends AbstractPropertyService {

	/**
	 * Private constructor: every member is static.
	 */
	private NocLinkInvasicPropertyService() {
	}

	public static enum NocLinkAttributes {
		/**
		 * Reservations are kept per direction, under two separate keys. isFrontDirection picks
		 * which key to use.
		 */
		WireLength("length"), MaxServiceLevel("maxSL"), BandWidth("bandwidth"), ReservedSlSlots_front("reserved SLs front"),ReservedSlSlots_back("reserved SLs back");

		private String xmlString;

		NocLinkAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}
	}

	protected static void checkLink(Link link) {
		if (!LinkInvasicPropertyService.isNocLink(link))
			throw new IllegalArgumentException("Link " + link.getId() + " is not a NoC link");
	}

	/**
	 * @param link
	 * @param length
	 */
	public static void setWireLength(Link link, double length) {
		// Neither this setter nor getWireLength calls checkLink, so any link is accepted.
		if (length <= 0.0)
			throw new IllegalArgumentException("The link length must be positive");

		link.setAttribute(NocLinkAttributes.WireLength.getXmlString(), length);
	}

	/**
	 * @param link
	 * @return wire length of the specified link
	 */
	public static double getWireLength(Link link) {
		return ((double) getAttribute(link, NocLinkAttributes.WireLength.getXmlString()));
	}

	/**
	 * @param link
	 * @param maxSL
	 */
	public static void setMaxServiceLevel(Link link, int maxSL) {
		checkLink(link);
		if (maxSL <= 0)
			throw new IllegalArgumentException("The maxSL of the link must be positive");

		link.setAttribute(NocLinkAttributes.MaxServiceLevel.getXmlString(), maxSL);
	}

	/**
	 * @param link
	 * @return maxSL of the specified link
	 */
	public static int getMaxServiceLevel(Link link) {
		checkLink(link);

		return (int) getAttribute(link, NocLinkAttributes.MaxServiceLevel.getXmlString());
	}

	/**
	 * This function is used to reserve Service Levels on the specified Link between
	 * the given source and destination nodes
	 * 
	 * @param link, the link on which slots need to be reserved
	 * @param src, the source node of the link
	 * @param dest, the destination node
	 * @param sl
	 */
	public static void setReservedSlots(Link link, final Resource src, final Resource dest, int sl) {
		checkLink(link);
		// The bound is the link's maxSL, which is read from the link, so maxSL must be set before
		// any reservation is made.
		if (sl > getMaxServiceLevel(link))
			throw new IllegalArgumentException("The requested number of SL slots on the link " + link.getId()
					+ " is bigger than its SLmax: " + sl + ">" + getMaxServiceLevel(link));

		// The direction depends only on the ordering of the two resource ids, not on the link's
		// own endpoints.
		String attrName =(NocLinkInvasicPropertyService.isFrontDirection(src,dest))?NocLinkAttributes.ReservedSlSlots_front.xmlString:NocLinkAttributes.ReservedSlSlots_back.xmlString;
		link.setAttribute(attrName, sl);

	}

	/**
	 * similar to the setReservedSlots, but adds the given slots to the
	 * current reservation
	 * 
	 * @param link
	 * @param src
	 * @param dest
	 * @param sl
	 */
	public static void addReservedSlots(Link link, final Resource src, final Resource dest, int sl) {
		checkLink(link);
		// The new total must stay within maxSL. For example, with maxSL 4 and 3 already reserved,
		// adding 2 gives 5 and throws, leaving the stored reservation unchanged.
		setReservedSlots(link, src, dest, sl + getReservedSlots(link, src, dest));
	}

	/**
	 * @param link
	 * @param src
	 * @param dest
	 * @return the number of reserved service levels between respective source,
	 *         destination
	 */
	public static int getReservedSlots(Link link, final Resource src, final Resource dest) {
		checkLink(link);
		String attrName =(NocLinkInvasicPropertyService.isFrontDirection(src,dest))?NocLinkAttributes.ReservedSlSlots_front.xmlString:NocLinkAttributes.ReservedSlSlots_back.xmlString;
		// A direction with no reservation yet reads as 0, so the first addReservedSlots call
		// starts from zero.
		if(!isAttributeSet(link,attrName))
			return 0;
		return (int) getAttribute(link, attrName);
	}

	protected static boolean isFrontDirection(final Resource src, final Resource dest) {
		// Front when the source id sorts after the destination id lexicographically. For example,
		// "r2" to "r1" is front, and "r1" to "r2" is back. Equal ids give back.
		return src.getId().compareTo(dest.getId()) > 0;
	}

	/**
	 * @param link
	 * @param bandWidth
	 */
	public static void setBandWidth(Link link, double bandWidth) {
		checkLink(link);

		if (bandWidth <= 0.0)
			throw new IllegalArgumentException("The bandWidth of the noc link must be positive");

		link.setAttribute(NocLinkAttributes.BandWidth.getXmlString(), bandWidth);
	}

	/**
	 * @param link
	 * @return link band width
	 */
	public static double getBandWidth(Link link) {
		checkLink(link);

		return (double) getAttribute(link, NocLinkAttributes.BandWidth.getXmlString());
	}

}
