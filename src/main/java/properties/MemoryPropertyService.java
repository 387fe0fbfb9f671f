/*
 * Stores and reads memory attributes as named attributes on an OpenDSE Resource. Every public
 * method first checks that the resource is a memory, then either validates and writes a value or
 * casts a stored value back. The computation methods derive access counts and read/write cycle
 * totals from the stored widths and latency, so those attributes must be set before they are
 * called. The memory type is stored as a string and mapped back to the MemoryTypes enum when read.
 */
package properties;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.properties.AbstractPropertyService;

/**
 * <p>
 * Class to store and retrieve memory attributes
 * 
 */
public class MemoryPropertyService extends AbstractPropertyService {

	/**
	 * All members are static, so instances are never created.
	 */
	private MemoryPropertyService() {
	}

	/**
	 * Class which enumerates all attributes the memory has
	 * 
	 */
	public static enum MemoryAttributes {
		/**
		 * Each constant carries the attribute name used on the Resource; the memory type is stored
		 * under "subtype".
		 */
		IntrinsicLatency("intrinsicLatency"), AddressBitWidth("addressBitWidth"), DataBitWidth("dataBitWidth"), ControlBitWidth(
				"controlBitWidth"), MemoryType("subtype");

		private String xmlString;

		MemoryAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}

	}

	public static enum MemoryTypes {
		TLM("Tlm"), L2CACHE("L2Cache");

		private String xmlString;

		MemoryTypes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}
	}

	/**
	 * Every public method calls this first, so a non-memory resource fails with
	 * IllegalArgumentException before any attribute is read or written.
	 */
	protected static void checkResource(Resource res) {
		if (!ResourceInvasicPropertyService.isMemory(res))
			throw new IllegalArgumentException("Resource " + res.getId() + " is not a memory");
	}

	public static void setIntrinsicLatencyCycles(Resource res, int intrinsicLatency) {
		checkResource(res);

		if (intrinsicLatency < 0)
			throw new IllegalArgumentException("The access latency must be non-negative");

		res.setAttribute(MemoryAttributes.IntrinsicLatency.getXmlString(), intrinsicLatency);
	}

	public static int getIntrinsicLatencyCycles(Resource res) {
		checkResource(res);

		// The cast relies on the value having been stored as an int by setIntrinsicLatencyCycles.
		return (Integer) getAttribute(res, MemoryAttributes.IntrinsicLatency.getXmlString());
	}

	public static void setAddressBitWidth(Resource res, int addressBitWidth) {
		checkResource(res);

		if (addressBitWidth <= 0)
			throw new IllegalArgumentException("The address bit width must be positive");

		res.setAttribute(MemoryAttributes.AddressBitWidth.getXmlString(), addressBitWidth);
	}

	public static int getAddressBitWidth(Resource res) {
		checkResource(res);

		return (Integer) getAttribute(res, MemoryAttributes.AddressBitWidth.getXmlString());
	}

	public static void setDataBitWidth(Resource res, int dataBitWidth) {
		checkResource(res);

		if (dataBitWidth <= 0)
			throw new IllegalArgumentException("The data bit width must be positive");

		res.setAttribute(MemoryAttributes.DataBitWidth.getXmlString(), dataBitWidth);
	}

	public static int getDataBitWidth(Resource res) {
		checkResource(res);

		return (Integer) getAttribute(res, MemoryAttributes.DataBitWidth.getXmlString());
	}

	public static void setControlBitWidth(Resource res, int controlBitWidth) {
		checkResource(res);

		// Unlike the address and data widths, zero is accepted here.
		if (controlBitWidth < 0)
			throw new IllegalArgumentException("The control bit width must be positive");

		res.setAttribute(MemoryAttributes.ControlBitWidth.getXmlString(), controlBitWidth);
	}

	public static int getControlBitWidth(Resource res) {
		checkResource(res);

		return (Integer) getAttribute(res, MemoryAttributes.ControlBitWidth.getXmlString());
	}

	// ------------computations-----------------------------------------//

	/**
	 * Return the amount of memory access required to move/write x bits
	 * */
	public static int getNumberOfMemoryAccess(Resource memory, double dataBits) {
		checkResource(memory);
		// Dividing as doubles and rounding up counts a partial word as a full access; for example,
		// 100 bits with a data width of 32 gives 3.125, which rounds up to 4.
		return (int) Math.ceil(dataBits / getDataBitWidth(memory));
	}

	/**
	 * To compute the total time required for writing or reading from memory in
	 * cycles. If any memory overhead is to be added to this calculation, it
	 * has to be extended here.
	 */
	public static int getReadWriteCycles(Resource memory, int busBitWidth) {

		checkResource(memory);
		int memAddressWidth = getAddressBitWidth(memory);
		int memDataWidth = getDataBitWidth(memory);

		// Address and data each take ceil(width / busBitWidth) bus transfers; for example, address
		// 32 and data 64 on a 32-bit bus give 1 + 2 = 3.
		int cyclesPerAddress = (int) Math.ceil((double) memAddressWidth / busBitWidth);
		int cyclesPerData = (int) Math.ceil((double) memDataWidth / busBitWidth);

		// Latency is added once on top of the transfers; with a latency of 5, the example above
		// gives 8 cycles.
		return getIntrinsicLatencyCycles(memory) + (cyclesPerAddress + cyclesPerData);
	}

	/*---------------------memory type-----------------------------------------------------*/

	/** To get whether the memory is a Tightly coupled memory or an L2Cache */
	public static MemoryTypes getMemoryType(Resource mem) {
		checkResource(mem);
		String typeString = (String) getAttribute(mem, MemoryAttributes.MemoryType.getXmlString());

		// Matching is exact and case-sensitive, so any other stored string throws.
		if (typeString.equals(MemoryTypes.TLM.getXmlString())) {
			return MemoryTypes.TLM;
		} else if (typeString.equals(MemoryTypes.L2CACHE.getXmlString())) {
			return MemoryTypes.L2CACHE;
		} else
			throw new IllegalArgumentException("Unknown type for memory " + mem.getId());
	}

	/** To set whether the memory is a Tightly coupled memory or an L2Cache */
	public static void setMemoryType(Resource res, MemoryTypes type) {
		checkResource(res);
		// The enum's string form is stored rather than the enum itself, so getMemoryType can match
		// it against the MemoryTypes values.
		res.setAttribute(MemoryAttributes.MemoryType.getXmlString(), type.getXmlString());
	}
}
