/*
 * Converts the unit-bearing attributes of an architecture's resources in place, so that memory
 * sizes and processor and bus frequencies move to their base units. The single method walks every
 * vertex and picks the first matching branch: memory, then processor, then bus. Resources of any
 * other kind are left untouched. For each attribute name, a branch either leaves the value as it
 * is, rescales it, or throws for a name it does not list. Each call multiplies the values again,
 * so an architecture must pass through here only once.
 */
package preprocessing;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

import properties.BusInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;

public class X10UnitAdapter {

	// Resource attributes
	// General
	private static final String Resource_Id = "ID";
	/**
	 * Keys come from the property services' XML strings, so they match the names those services
	 * read and write.
	 */
	private static final String Resource_busId = ResourceInvasicPropertyService.InvasicAttributes.BusId.getXmlString();
	private static final String Resource_routerId = ResourceInvasicPropertyService.InvasicAttributes.RouterId
			.getXmlString();
	private static final String Resource_ParentId = "parent_id";
	private static final String Resource_Type = "type";
	private static final String Resource_SubType = "subtype";
	private static final String Resource_tileID = "tileID";
	// Memory specific
	private static final String MEMORY_Size = "size";
	private static final String MEMORY_Cost = "costs";
	// Processor specific
	private static final String PROCESSOR_Frequency = ProcessorInvasicPropertyService.ProcessorAttributes.Frequency
			.getXmlString();
	private static final String PROCESSOR_Cost = "costs";
	private static final String PROCESSOR_area = ProcessorInvasicPropertyService.ProcessorAttributes.Area.getXmlString();
	private static final String PROCESSOR_dieX = ProcessorInvasicPropertyService.ProcessorAttributes.DieXposition.getXmlString();
	private static final String PROCESSOR_dieY = ProcessorInvasicPropertyService.ProcessorAttributes.DieYposition.getXmlString();
	private static final String PROCESSOR_isFake = ProcessorInvasicPropertyService.ProcessorAttributes.Fake.getXmlString();
	// Bus specific
	private static final String BUS_Frequency = BusInvasicPropertyService.BusAttributes.Frequency.getXmlString();
	private static final String BUS_BitWidth = "bitwidth";

	/**
	 * Throws as soon as it meets an unlisted attribute, so any resource handled earlier in the
	 * loop stays converted.
	 */
	public static void updateArchitectureAttributesUnits(Architecture<Resource, Link> architecture) {

		for (Resource res : architecture.getVertices()) {
			if (ResourceInvasicPropertyService.isMemory(res)) {
				for (String attrName : res.getAttributeNames()) {
					// This list is the whole set of memory attributes allowed; a new memory
					// attribute must be added here or under a converting branch, or the call
					// throws.
					if (attrName.equals(Resource_Id) || attrName.equals(Resource_busId)
							|| attrName.equals(Resource_routerId) || attrName.equals(MEMORY_Cost)
							|| attrName.equals(Resource_ParentId) || attrName.equals(Resource_Type)
							|| attrName.equals(Resource_SubType) || attrName.equals(Resource_tileID)) {
						// these attributes keep their unit
					}

					else if (attrName.equals(MEMORY_Size)) {
						// The value must be a String holding a decimal: a non-String value raises
						// ClassCastException and unparseable text raises NumberFormatException.
						double newVal = Double.parseDouble((String) res.getAttribute(attrName));
						// Example: a size of "64" becomes 64 * 8000 = 512000.0.
						newVal = newVal * 8000; // conversion from KB into bits
						// Written back as text, for example "512000.0", so later readers still
						// find a String.
						res.setAttribute(attrName, Double.toString(newVal));

					} // else if (attrName.equals(MEMORY_Size))
					else {// Some of the attributes are undefined
						throw new IllegalArgumentException(
								"memory attribute " + attrName + " is not defined in X10UnitAdapter");
					}
				} // for (String attrName : res.getAttributeNames()) {

			} // if (ResourceInvasicPropertyService.isMemory(res)) {

			else if (ResourceInvasicPropertyService.isProcessor(res)) {
				for (String attrName : res.getAttributeNames()) {
					// PROCESSOR_Cost and MEMORY_Cost share the key "costs", so cost stays
					// unchanged on both kinds of resource.
					if (attrName.equals(Resource_Id) || attrName.equals(Resource_busId)
							|| attrName.equals(Resource_routerId) || attrName.equals(PROCESSOR_Cost)
							|| attrName.equals(Resource_ParentId) || attrName.equals(Resource_Type)
							|| attrName.equals(PROCESSOR_dieX)
							|| attrName.equals(PROCESSOR_dieY)
							|| attrName.equals(Resource_SubType) || attrName.equals(Resource_tileID)
							|| attrName.equals(PROCESSOR_area) || attrName.equals(PROCESSOR_isFake)) {
						// these attributes keep their unit
					} else if (attrName.equals(PROCESSOR_Frequency)) {
						double newVal = Double.parseDouble((String) res.getAttribute(attrName));
						// Example: "200" becomes 2.0E8; Double.toString may give scientific
						// notation, which Double.parseDouble still reads.
						newVal = newVal * 1000000; // conversion from MHz into Hz
						res.setAttribute(attrName, Double.toString(newVal));
					} else {// Some of the attributes are undefined
						throw new IllegalArgumentException(
								"processor attribute " + attrName + " is not defined in X10UnitAdapter");
					}
				} // for (String attrName : res.getAttributeNames()) {
			} // else if (ResourceInvasicPropertyService.isProcessor(res)) {

			else if (ResourceInvasicPropertyService.isBus(res)) {
				for (String attrName : res.getAttributeNames()) {
					if (attrName.equals(Resource_Id) || attrName.equals(Resource_busId)
							|| attrName.equals(Resource_routerId) || attrName.equals(BUS_BitWidth)
							|| attrName.equals(Resource_ParentId) || attrName.equals(Resource_Type)
							|| attrName.equals(Resource_SubType) || attrName.equals(Resource_tileID)) {
						// these attributes keep their unit
					}
					else if (attrName.equals(BUS_Frequency)) {
						// BusInvasicPropertyService.getFrequency parses this attribute as a
						// String, so it must stay text after scaling.
						double newVal = Double.parseDouble((String) res.getAttribute(attrName));
						newVal = newVal * 1000000; // conversion from MHz into Hz
						res.setAttribute(attrName, Double.toString(newVal));
					} else {// Some of the attributes are undefined
						// Unlike the processor list, the bus list accepts no die position, area or
						// cost keys, so any of these on a bus makes the call throw.
						throw new IllegalArgumentException(
								"bus attribute " + attrName + " is not defined in X10UnitAdapter");
					}
				} // for (String attrName : res.getAttributeNames()) {
			} // else if (ResourceInvasicPropertyService.isBus(res)) {
		} // for (Resource res : architecture.getVertices()) {
	}// public static void updateArchitectureAttributesUnits(Architecture<Resource,
		// Link> architecture) {

}
