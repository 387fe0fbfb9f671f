package io.json;

import io.json.GsonSpec.JsonAttribute;
import io.json.GsonSpec.JsonMapping;

import java.util.List;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

/**
 * Generates an Opendse {@link Mappings} from a {@link GsonSpec} object.
 */
public class JsonMappingsGenerator {
	
	/**
	 * Name of the mapping attribute holding the target resource type.
	 */
	private static final String resourceTypeName_task = "target";
	
	/**
	 * Name of the resource attribute holding the resource type.
	 */
	private static final String resourceTypeName_res = "subtype";

	private JsonMappingsGenerator() {}

	/**
	 * Constructs an Opendse {@link Mappings} from a {@link GsonSpec} object that contains the information
	 * about mapping feasibility in a form "mapping attributes depend on the type of resource to which a task is mapped", so we will construct a mapping for every
	 * possible resource. 
	 * 
	 * @param gsonSpec
	 *            The gsonSpec object representing the mappings
	 * @param architecture 
	 * 			  The architecture of the corresponding Specification
	 * @param application 
	 * 			  The application of the corresponding Specification
	 * @return The Opendse {@link Mappings} representing its input
	 */
	public static Mappings<Task, Resource> generateMappingsBasedOnType(final GsonSpec gsonSpec, final Architecture<Resource, Link> architecture,
		final Application<Task, Dependency> application) {
		Mappings<Task, Resource> result = new Mappings<>();
		TargetTypeMappings mappingDict = generateTargetTypeMappings(gsonSpec);
		
		// Only process tasks get mappings; communication tasks get none here.
		for (Task task : application) {
			if (TaskPropertyService.isProcess(task)) {
				String srcId = task.getId();
				for (Resource resource : architecture) {
					String destId = resource.getId();
					// A resource without "subtype" yields null. Stored types come from split and
					// are never null, so such a resource is never mapped.
					String type = resource.getAttribute(resourceTypeName_res);

					if (mappingDict.isTaskMappable(srcId, type)) {
						// For example, task "t1" on resource "r3" gives the id "t1 on r3".
						String mappingId = srcId + " on " + destId;
						Mapping<Task, Resource> mapping = new Mapping<Task, Resource>(mappingId, task, resource);
						// Every resource of the same type receives the same attribute values. The
						// "target" attribute itself is copied as well.
						for (JsonAttribute attr : mappingDict.getMappingAttributes(srcId, type)) {
							mapping.setAttribute(attr.name, attr.value);
						}
						result.add(mapping);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the task-to-type dictionary from the JSON mappings. For a repeated task and type
	 * pair, the first entry's attributes win. Throws IllegalArgumentException if a mapping lacks
	 * "target". The field is read directly, so a missing mapping list throws NullPointerException.
	 */
	public static TargetTypeMappings generateTargetTypeMappings(final GsonSpec gsonSpec) {
		TargetTypeMappings result = new TargetTypeMappings();
		for (JsonMapping jsonMapping : gsonSpec.mappingList) {
			String resourceType = getAttribute(resourceTypeName_task, jsonMapping.attrList);
			// keep only the part before the first space
			resourceType = resourceType.split(" ")[0];
			result.addMappingInformation(jsonMapping.srcId, resourceType, jsonMapping.attrList);
		}
		return result;
	}
	
	/**
	 * Finds an attribute in the given attribute list.
	 * 
	 * @throws IllegalArgumentException
	 *             if the list does not contain an attribute with the given
	 *             name.
	 * 
	 * @param attrName
	 *            The name of an attribute, which ist assumed to be an element
	 *            of the list.
	 * @param list
	 *            A list of {@link GsonSpec.JsonAttribute JsonAttribute}s.
	 * 
	 * @return The value of the found attribute.
	 * 
	 */
	protected static String getAttribute(final String attrName, final List<JsonAttribute> list) {
		// If the name occurs more than once, the first occurrence is returned.
		for (JsonAttribute attr: list) {
			if (attr.name.equals(attrName)) {
				return attr.value;
			}					
		}
		throw new IllegalArgumentException("Attribute " + attrName + " not set");
	}
	
	/**
	 * Constructs an Opendse {@link Mappings} from a {@link GsonSpec} object and its
	 * list of mappings in the json-format
	 * 
	 * @param gsonSpec
	 *            The gsonSpec object representing the mappings
	 * @param arch
	 * 			  The architecture of the corresponding specification
	 * @param appl
	 * 			  The application of the corresponding specification
	 * @return The Opendse {@link Mappings} representing its input
	 */
	public static Mappings<Task, Resource> generateMappings(final GsonSpec gsonSpec, final Architecture<Resource, Link> arch,
			final Application<Task, Dependency> appl) {
		Mappings<Task, Resource> result = new Mappings<>();
		List<JsonMapping> jsonMappings = gsonSpec.getMappingList();
		// Each JSON entry yields exactly one mapping, in file order. No check is made here for
		// duplicate ids or pairs.
		for (JsonMapping jsonMapping : jsonMappings) {
			result.add(generateMapping(jsonMapping, arch, appl));
		}
		return result;
	}

	/**
	 * Constructs an Opendse {@link Mapping} from a {@link GsonSpec.JsonMapping}
	 * objects
	 * 
	 * @param jsonMapping
	 *            The gsonMapping object that represents the needed mapping
	 * @param arch
	 * 			  The architecture of the corresponding specification
	 * @param appl
	 * 			  The application of the corresponding specification
	 * @return The Opendse {@link Mapping} representing its input
	 */
	protected static Mapping<Task, Resource> generateMapping(final GsonSpec.JsonMapping jsonMapping, final Architecture<Resource, Link> arch, final Application<Task, Dependency> appl) {
		String id = jsonMapping.id;
		String srcId = jsonMapping.srcId;
		String targetId = jsonMapping.targetId;
		// Both ids are checked before lookup, so no mapping is built with a null endpoint.
		if (arch.getVertex(targetId) == null || appl.getVertex(srcId) == null) {
			throw new IllegalArgumentException("Mapping addresses unknown resource or task");
		}
		Task src = appl.getVertex(srcId);
		Resource target = arch.getVertex(targetId);
		
		Mapping<Task, Resource> result = new Mapping<Task, Resource>(id, src, target);
		// All attributes are copied, including any "id", "source" or "target", which the unit
		// conversion later skips. Any other unknown key makes that conversion throw.
		for (JsonAttribute attr: jsonMapping.attrList) {
			String name = attr.name;
			String value = attr.value;
			result.setAttribute(name, value);
		}
		return result;
	}
}
