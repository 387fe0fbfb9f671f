package io.json;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.util.List;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Communication;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Task;

/**
 * Generates an Opendse {@link Application} from a {@link GsonSpec} object.
 */
public class JsonApplicationGenerator {
	
	private JsonApplicationGenerator() {}
	
	/**
	 * Constructs an Opendse {@link Application} from a {@link GsonSpec} object representing an invasic json-application spec-file
	 * 
	 * @param gsonSpec
	 *            The gsonSpec object representing the application
	 * @return The Opendse {@link Application} representing its input
	 */
	public static Application<Task, Dependency> generateApplication(final GsonSpec gsonSpec) {
		List<GsonSpec.JsonEdge> edgeList = gsonSpec.getEdgeList();
		List<GsonSpec.JsonTask> taskList = gsonSpec.getTaskList();
		Application<Task, Dependency> appl = new Application<>();
		
		for (GsonSpec.JsonTask task : taskList) {
			Task t;
			// The kind chosen here decides later which attribute rules InvasiveUnitAdapter applies
			// to the task.
			if (task.isComm) {
				t = new Communication(task.id);
			} else {
				t = new Task(task.id);				
			}
			// Attribute values stay as strings here; the unit conversion parses them later. A null
			// attribute list throws NullPointerException.
			for (GsonSpec.JsonAttribute attr: task.attributes) {
				t.setAttribute(attr.name, attr.value);
			}
			appl.addVertex(t);
		}
		
		// Tasks are added before edges so that the ids can be looked up. Unlike addLink, this code
		// does not check that both ids exist.
		for (GsonSpec.JsonEdge edge : edgeList) {
			Dependency dep = new Dependency(edge.id);
			Task src = appl.getVertex(edge.srcId);
			Task dest = appl.getVertex(edge.destId);
			appl.addEdge(dep, src, dest, EdgeType.DIRECTED);
		}
		return appl;
	}
}
