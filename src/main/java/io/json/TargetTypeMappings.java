package io.json;

import io.json.GsonSpec.JsonAttribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that represents the information about the feasible mappings for a json-specification file.
 * It has the following form: mapping is feasible if the task can be allocated to a resource of some particular type,
 * so we have mapping attributes for each pair task-resource type so far 
 * 
 * The description of above (in this class) is called "target type information" or "mappingDict".
 * 
 */
public class TargetTypeMappings {
	
	/**
	 * This structure contains the following information: for each pair task_id - type of resource the list of corresponding mapping attributes is given.
	 * 	After this information all the mappings between given task and some resource of given type must have same attributes
	 */
	private final Map<String, Map<String, List<JsonAttribute>>> mappingDictionary;
	
	/**
	 * A default Ctor.
	 */
	public TargetTypeMappings() {
		// The outer key is the task id, the inner key is the resource type, and the value is the
		// list of mapping attributes.
		mappingDictionary = new HashMap<>();
	}
	
	/**
	 * Adds some information about the mapping between the task with id <code>taskId</code> and 
	 * some resource of type <code>resourceType</code> to the dictionary:
	 * the list of mapping attributes for this type of mapping is added.
	 * 
	 * @param taskId the id of the task in this mapping
	 * @param resourceType the type of the resource to which <code>taskId</code> is mapped
	 * @param mappingAttributes the list of attributes of this type of mapping
	 */
	public void addMappingInformation (final String taskId, final String resourceType, final List<JsonAttribute> mappingAttributes) {
		// The inner map is created on first use for each task.
		if (mappingDictionary.containsKey(taskId) == false) {
			Map<String, List<JsonAttribute>> type2attr = new HashMap<>();
			mappingDictionary.put(taskId, type2attr);
		} 
		
		// Only the first list for a task and type pair is kept; later ones are ignored without
		// notice. The list is stored as given, not copied.
		if (mappingDictionary.get(taskId).containsKey(resourceType) == false) {
			mappingDictionary.get(taskId).put(resourceType, mappingAttributes);
		}
	}
	
	/**
	 * Checks whether there exists a possible mapping between the task with id <code>taskId</code> and 
	 * some resource of type <code>resourceType</code>
	 * 
	 * @param taskId the id of the task in a possible mapping
	 * @param resourceType the type of the resource to which <code>taskId</code> is considered to be mapped
	 * 
	 * @return true if there exists a mapping with such parameters, false - otherwise
	 */
	public boolean isTaskMappable(final String taskId, final String resourceType) {
		// An unknown task or type gives false, never an exception, so this call is the guard for
		// getMappingAttributes.
		Map<String, List<JsonAttribute>> type2attr = mappingDictionary.get(taskId);
		return type2attr != null && type2attr.containsKey(resourceType);
	}
	
	/**
	 * Returns the list of mapping attributes for the mapping between the task with id <code>taskId</code> and 
	 * some resource of type <code>resourceType</code> (this mapping must exist).
	 * 
	 * @param taskId the id of the task in some mapping
	 * @param resourceType the type of the resource to which <code>taskId</code> is mapped
	 * 
	 * @return the list of mapping attributes for this mapping between the task and the resource
	 */
	public List<JsonAttribute> getMappingAttributes(final String taskId, final String resourceType) {
		// An unknown task id throws NullPointerException here, and an unknown type returns null.
		// Call isTaskMappable first.
		return mappingDictionary.get(taskId).get(resourceType);
	}
}
