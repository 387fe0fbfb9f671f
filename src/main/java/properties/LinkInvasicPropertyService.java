/*
 * Stores a link's kind as a string attribute and converts between that string and the LinkTypes
 * constants, so isBusLink and isNocLink read the attribute back through getLinkType.
 */
package properties;

import net.sf.opendse.model.Link;
import net.sf.opendse.model.properties.AbstractPropertyService;

/**
 * Contains static methods to check and set link properties
 */
public class LinkInvasicPropertyService extends AbstractPropertyService {

	private LinkInvasicPropertyService() {
	}

	public enum LinkAttributes {

		Type("type");
		private String xmlString;

		LinkAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}

	}

	public enum LinkTypes {

		NocLink("NocLink"), BusLink("BusLink");
		private String xmlString;

		LinkTypes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}

	}

	public static boolean isBusLink(Link link) {
		return getLinkType(link).equals(LinkTypes.BusLink);
	}

	public static boolean isNocLink(Link link) {
		return getLinkType(link).equals(LinkTypes.NocLink);
	}

	/**
	 * Only the two stored strings of LinkTypes are recognized; any other value throws, and so do
	 * isBusLink and isNocLink in that case.
	 */
	protected static LinkTypes getLinkType(Link link) {
		String typeString = (String) getAttribute(link,
				LinkAttributes.Type.getXmlString());
		if (typeString.equals(LinkTypes.NocLink.getXmlString()))
			return LinkTypes.NocLink;
		else if (typeString.equals(LinkTypes.BusLink.getXmlString()))
			return LinkTypes.BusLink;
		else
			throw new IllegalArgumentException("Unknown type for the link "
					+ link.getId());
	}

	public static void setLinkType(Link link, LinkTypes linkType) {
		link.setAttribute(LinkAttributes.Type.getXmlString(),
				linkType.getXmlString());
	}
}
