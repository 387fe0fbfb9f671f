package io.json;

import java.util.List;

/**
 * Represents an Opendse specification in json format and its list of mappings. 
 */
public class GsonSpec {
	/**
	 * Represents a mapping in json format
	 * 
	 */
	class JsonMapping {
		/**
		 * Gson fills these fields by name when reading, so renaming a field changes the JSON key
		 * it expects. These classes have no no-argument constructor, so their constructors are not
		 * run while reading, and a missing key leaves the field null.
		 */
		String id;
		String srcId;
		String targetId;
		List<JsonAttribute> attrList;

		/**
		 * Constructs a mappings from the given inputs.
		 * 
		 * @param id
		 *            The id of the mapping.
		 * @param src
		 *            The source task given by this id
		 * @param target
		 *            The target resource given by this id
		 * @param attrList 
		 * 			  The attribute list of the corresponding mapping
		 */
		public JsonMapping(final String id, final String src, final String target, final List<JsonAttribute> attrList) {
			this.id = id;
			srcId = src;
			targetId = target;
			this.attrList = attrList;
		}
	}
	
	/**
	 * Represents a link in json format
	 * 
	 */
	class JsonLink {
		String id;
		String srcId;
		String destId;

		/**
		 * Constructs a link from the given inputs.
		 * 
		 * @param id
		 *            The id of the link.
		 * @param src
		 *            The source resource given by this id
		 * @param dest
		 *            The target resource given by this id
		 */
		public JsonLink(final String id, final String src, final String dest) {
			this.destId = dest;
			this.id = id;
			this.srcId = src;
		}
	}
	
	/**
	 * Represents a resource in json format 
	 * 
	 */
	class JsonResource {
		String id;
		List<JsonAttribute> attrList;

		/**
		 * Constructs a resource from the given inputs
		 * @param id The id of the resource
		 * @param attrList The list of attributes of the resource as defined in the json-file
		 */
		public JsonResource(final String id, final List<JsonAttribute> attrList) {
			this.id = id;
			this.attrList = attrList;
		}
	}
	
	/**
	 * Represents a task in json format
	 * 
	 */
	class JsonTask {
		/**
		 * Tasks read their attributes from the key "attributes", while mappings and resources use
		 * "attrList". A missing "isComm" key reads as false, so the task becomes a process.
		 */
		String id;
		boolean isComm;
		List<JsonAttribute> attributes;

		/**
		 * Constructs a task from the given inputs.
		 * 
		 * @param id
		 *            The id of the task
		 * @param attrList
		 *            The list of attributes of the task as defined in the
		 *            json-file
		 * @param isComm
		 *            Defines if the task is a communication (true) or a process (false)
		 */
		public JsonTask(final String id, final List<JsonAttribute> attrList, final boolean isComm) {
			this.id = id;
			this.attributes = attrList;
			this.isComm = isComm;
		}
	}
	
	/**
	 * Represents an edge in json format
	 * 
	 */
	class JsonEdge {
		String id;
		String srcId;
		String destId;

		/**
		 * Constructs an edge from the given inputs.
		 * 
		 * @param id
		 *            The id of the edge.
		 * @param src
		 *            The source task given by this id
		 * @param dest
		 *            The target task given by this id
		 */
		public JsonEdge(final String id, final String src, final String dest) {
			this.destId = dest;
			this.id = id;
			this.srcId = src;
		}
	}
	
	/**
	 * Represents an attribute in json format
	 * 
	 */
	class JsonAttribute {
		String name;
		String value;

		/**
		 * Constructs an attribute from the given inputs.
		 * 
		 * @param name
		 *            The name of the attribute.
		 * @param value
		 *            The value of the attribute.
		 */
		public JsonAttribute(final String name, final String value) {
			this.name = name;
			this.value = value;
		}
	}
	
	/**
	 * The list of tasks that describe the application
	 */
	protected List<JsonTask> taskList;
	
	/**
	 * The list of edges that describe the application
	 */
	protected List<JsonEdge> edgeList;
	
	/**
	 * The list of mappings that describe the mapping options
	 */
	protected List<JsonMapping> mappingList;
	
	/**
	 * The list of links that describe the architecture
	 */
	protected List<JsonLink> linkList;
	
	/**
	 * The list of resourses that describe the architecture
	 */
	protected List<JsonResource> resourceList;
	
	/**
	 * @return the mappingList
	 */
	public List<JsonMapping> getMappingList() {
		// These getters return the stored list itself, not a copy. The list is null when the file
		// lacks the key, and the generators iterate it without a null check.
		return mappingList;
	}

	/**
	 * @return the linkList
	 */
	public List<JsonLink> getLinkList() {
		return linkList;
	}

	/**
	 * @return the resourceList
	 */
	public List<JsonResource> getResourceList() {
		return resourceList;
	}

	/**
	 * @return the taskList
	 */
	public List<JsonTask> getTaskList() {
		return taskList;
	}
	
	/**
	 * @return the edgeList
	 */
	public List<JsonEdge> getEdgeList() {
		return edgeList;
	}
}
