/*
 * Classifies OpenDSE resources by a type string stored under the "type" attribute, and stores bus
 * id, router id and bit width on them. setType writes the enum's string, and getType maps the
 * stored string back to a ResourceTypes constant. Every is* predicate goes through getType. The
 * router and processor property services use these predicates to reject resources of the wrong
 * kind.
 */
package properties;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.properties.AbstractPropertyService;

/**
 * Defines the attributes and methods related to the resources of the invasic
 * architecture
 * 
 * 
 */
public class ResourceInvasicPropertyService extends
		AbstractPropertyService {

	/**
	 * Prevent creation of property service object
	 */
	private ResourceInvasicPropertyService() {
	}
	
	/**
	 * The resource attributes
	 * 
	 * 
	 */
	public enum InvasicAttributes {
		/**
		 * These strings are the attribute names on the resource. The "type" attribute holds one of
		 * the ResourceTypes strings.
		 */
		Type("type"), 
		BitWidth("bitWidth"), 
		RouterId("routerID"), 
		BusId("busID");

		private String xmlString;

		InvasicAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}
	}

	/**
	 * These strings are the exact values getType compares against. For example, a stored "router"
	 * maps to Router, while "Router" with a capital letter matches nothing.
	 */
	public enum ResourceTypes {
		Tile("tile"), 
		Processor("processor"), 
		Memory ("memory"), 
		Bus("bus"), 
		Router("router");
		
		private String xmlString;

		ResourceTypes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}
	}

	/**
	 * getType throws on an unrecognized type string, so each predicate throws for such a resource
	 * instead of returning false.
	 */
	public static boolean isProcessor(Resource res) {
		return getType(res).equals(ResourceTypes.Processor);
	}

	public static boolean isBus(Resource res) {
		return getType(res).equals(ResourceTypes.Bus);
	}
	
	public static boolean isMemory(Resource res) {
		return getType(res).equals(ResourceTypes.Memory);
	}
	
	public static boolean isTile(Resource res) {
		return getType(res).equals(ResourceTypes.Tile);
	}
	
	public static boolean isRouter(Resource res) {
		return getType(res).equals(ResourceTypes.Router);
	}

	public static void setType(Resource res, ResourceTypes type) {
		res.setAttribute(InvasicAttributes.Type.getXmlString(),
				type.getXmlString());
	}

	/**
	 * Bus and router ids are read and written without checking the resource's type, so any
	 * resource can carry them.
	 */
	public static String getBusId(Resource res) {
		String attrName = InvasicAttributes.BusId.xmlString;
		return (String) getAttribute(res, attrName);
	}
	
	public static void setBusId(Resource res, String id) {
		String attrName = InvasicAttributes.BusId.xmlString;
		res.setAttribute(attrName, id);
	}

	public static String getRouterId(Resource res) {
		String attrName = InvasicAttributes.RouterId.xmlString;
		return (String) getAttribute(res, attrName);
	}
	
	public static void setRouterId(Resource res, String id) {
		String attrName = InvasicAttributes.RouterId.xmlString;
		res.setAttribute(attrName, id);
	}
	
	protected static ResourceTypes getType(Resource res) {
		String typeString = (String) getAttribute(res,
				InvasicAttributes.Type.getXmlString());
		// The comparison is exact and case-sensitive, and each string is tried in turn. A string
		// that equals none of them falls through to the exception naming the resource id.
		if (typeString.equals(ResourceTypes.Bus.getXmlString())) {
			return ResourceTypes.Bus;
		} else if (typeString.equals(ResourceTypes.Processor.getXmlString())) {
			return ResourceTypes.Processor;
		} else if (typeString.equals(ResourceTypes.Memory.getXmlString())) {
			return ResourceTypes.Memory;
		} else if (typeString.equals(ResourceTypes.Tile.getXmlString())){
			return ResourceTypes.Tile;
		} else if(typeString.equals(ResourceTypes.Router.getXmlString())){
			return ResourceTypes.Router;
		} else {
			throw new IllegalArgumentException("Unknown type for resource "
					+ res.getId());
		}
	}
	
	public static void setBitWidth(Resource res, int bitWidth) {
		// Zero and negative widths throw. The value is stored as a boxed Integer, which
		// getBitWidth casts back.
		if (!(bitWidth > 0)) {
			throw new IllegalArgumentException(
					"The bitwidth of the resource must be positive");
		}
		res.setAttribute(InvasicAttributes.BitWidth.getXmlString(), bitWidth);
	}

	public static int getBitWidth(Resource res) {
		return (Integer) getAttribute(res,
				InvasicAttributes.BitWidth.getXmlString());
	}

}
