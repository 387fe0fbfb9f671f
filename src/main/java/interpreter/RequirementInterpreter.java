/*
 * Builds an implementation by copying the specification and then writing cluster and messaging
 * requirements from the model's true variables onto the copied tasks. The copy rebuilds the
 * application, the architecture and the mappings with fresh elements made by a reflective copy
 * constructor, and links mappings to the copies by id. Annotation first sorts true variables by
 * type, then applies them in a fixed order. Master-based cluster ids come first, then the tasks
 * that join a master's cluster, then per-cluster requirements, then direct cluster variables.
 * Message settings come last, since they depend on the final cluster of each message's sender and
 * receiver.
 */
package interpreter;

import edu.uci.ics.jung.graph.util.EdgeType;

import encoding.requirementBased.variables.CB_clusterMaxNeighborsVar;
import encoding.requirementBased.variables.CB_clusterProcessorTypeVar;
import encoding.requirementBased.variables.CB_taskInClusterVar;
import encoding.requirementBased.variables.EB_CTT;
import encoding.requirementBased.variables.EB_TM;
import encoding.requirementBased.variables.EB_masterMaxNeighborsVar;
import encoding.requirementBased.variables.EB_masterProcessorTypeVar;
import encoding.requirementBased.variables.MessageMaxHopVar;
import encoding.requirementBased.variables.MessageServiceLevelVar;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Element;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.encoding.Interpreter;

import org.opt4j.satdecoding.Model;

import properties.ClusterPropertyService;
import properties.CommunicationInvasicPropertyService;

public class RequirementInterpreter implements Interpreter {
	
	@Override
	public Specification toImplementation(Specification specification, Model model) {
		// Annotation writes onto the copy, so the input specification's elements are not changed.
		Specification impl = copySpecification(specification);		
		annotateRequirements(impl, model);		
		return impl;
	}
	
	/**
	 * Tasks and resources touched by an edge are copied while the edges are rebuilt, and the rest
	 * are copied in a second pass, so each element appears once in the copy.
	 */
	protected Specification copySpecification(Specification spec) {

		Architecture<Resource, Link> implArch = new Architecture<Resource, Link>();
		Application<Task, Dependency> implAppl = new Application<Task, Dependency>();
		Mappings<Task, Resource> implMappings = new Mappings<Task, Resource>();

		Architecture<Resource, Link> specArch = spec.getArchitecture();
		Application<Task, Dependency> specAppl = spec.getApplication();
		Mappings<Task, Resource> specMappings = spec.getMappings();

		for (Dependency specDep : specAppl.getEdges()) {
			Task specSrc = specAppl.getSource(specDep);
			Task specDest = specAppl.getDest(specDep);
			// Reuses a task copied by an earlier dependency, so tasks with several edges keep one
			// vertex.
			Task implSrc = implAppl.containsVertex(specSrc) ? implAppl.getVertex(specSrc) : copy(specSrc);
			Task implDest = implAppl.containsVertex(specDest) ? implAppl.getVertex(specDest) : copy(specDest);				
			implAppl.addEdge(copy(specDep), implSrc, implDest, EdgeType.DIRECTED);
		}
		for (Task t : specAppl) {
				// Only tasks with no dependency are still missing here; they are added as isolated
				// vertices.
				if (implAppl.getVertex(t.getId()) == null) {
				implAppl.addVertex(copy(t));
			}
		}
			

		for (Link link : specArch.getEdges()) {
			Resource specSrc = specArch.getEndpoints(link).getFirst();
			Resource specDest = specArch.getEndpoints(link).getSecond();
					Resource implSrc = implArch.containsVertex(specSrc) ? implArch.getVertex(specSrc)
							: copy(specSrc);
					Resource implDest = implArch.containsVertex(specDest) ? implArch.getVertex(specDest)
							: copy(specDest);
					// Links are rebuilt undirected, as in the architecture being copied.
					implArch.addEdge(copy(link), implSrc, implDest, EdgeType.UNDIRECTED);
		}
			for (Resource res : specArch) {
					// Resources with no link are missing from the copy until this pass.
					if (implArch.getVertex(res.getId()) == null) {
						implArch.addVertex(copy(res));
				}
			}

				for (Mapping<Task, Resource> specMapping : specMappings) {
					// Looks up the copied task and resource by id, so each new mapping joins the
					// copies and not the specification's elements.
					Task implSrc = implAppl.getVertex(specMapping.getSource().getId());
					Resource implTarget = implArch.getVertex(specMapping.getTarget().getId());
					Mapping<Task, Resource> implMapping = new Mapping<>(specMapping,
							implSrc,	implTarget);
					implMappings.add(implMapping);
			}
		return new Specification(implAppl, implArch, implMappings);
	}

	/**
	 * Cluster ids are assigned before anything reads them: master variables get new ids, then
	 * joined tasks copy their master's id, then requirements are set per cluster. Message service
	 * levels and hop limits come last, because they depend on whether sender and receiver ended up
	 * in the same cluster.
	 */
	protected void annotateRequirements(Specification impl, Model model) {
		Application<Task, Dependency> implAppl = impl.getApplication();
		Set<EB_TM> variables_TM = new HashSet<EB_TM>();
		Set<EB_CTT> variables_CTT = new HashSet<EB_CTT>();
		Set<EB_masterProcessorTypeVar> variables_TPT = new HashSet<EB_masterProcessorTypeVar>();
		Set<EB_masterMaxNeighborsVar> variables_TN = new HashSet<EB_masterMaxNeighborsVar>();
		Set<CB_taskInClusterVar> variables_TC = new HashSet<CB_taskInClusterVar>();
		Set<CB_clusterProcessorTypeVar> variables_CPT = new HashSet<CB_clusterProcessorTypeVar>();
		Set<CB_clusterMaxNeighborsVar> variables_CN = new HashSet<CB_clusterMaxNeighborsVar>();
		Set<MessageServiceLevelVar> variables_SLM = new HashSet<MessageServiceLevelVar>();
		Set<MessageMaxHopVar> variables_HOPM = new HashSet<MessageMaxHopVar>();	
		
		// Keeps only variables the model set to true. A variable matching several of the checked
		// types goes into each matching set.
		for (Map.Entry<Object, Boolean> entry : model.pairs()) {
			Object var = entry.getKey();
		
			if (var instanceof EB_TM)
				if (model.get(var))
					variables_TM.add((EB_TM) var);
			if (var instanceof EB_CTT)
				if (model.get(var))
					variables_CTT.add((EB_CTT) var);
			if(var instanceof EB_masterProcessorTypeVar)
				if(model.get(var))
					variables_TPT.add((EB_masterProcessorTypeVar)var);
			if(var instanceof EB_masterMaxNeighborsVar)
				if(model.get(var))
					variables_TN.add((EB_masterMaxNeighborsVar)var);
			if(var instanceof CB_taskInClusterVar)
				if(model.get(var))
					variables_TC.add((CB_taskInClusterVar)var);
			if(var instanceof CB_clusterProcessorTypeVar)
				if(model.get(var))
					variables_CPT.add((CB_clusterProcessorTypeVar)var);
			if(var instanceof CB_clusterMaxNeighborsVar)
				if(model.get(var))
					variables_CN.add((CB_clusterMaxNeighborsVar)var);
			if(var instanceof MessageServiceLevelVar)
				if (model.get(var))
					variables_SLM.add((MessageServiceLevelVar)var);
			if(var instanceof MessageMaxHopVar)
				if (model.get(var))
					variables_HOPM.add((MessageMaxHopVar)var);
		}//for
		
		// Each true EB_TM variable opens a new cluster numbered from 0 in the set's iteration
		// order; for example, three such variables give clusters 0, 1 and 2.
		int id = 0;
		for(EB_TM varTM:variables_TM){
			ClusterPropertyService.setTaskCluster(implAppl.getVertex(varTM.getProcess()), id);
			id++;
		}
		// Puts the second task into the cluster of the first, whose id must already be set by the
		// loop above.
		for (EB_CTT varCTT:variables_CTT){
			ClusterPropertyService.setTaskCluster(implAppl.getVertex(varCTT.getSecondProcess()), 
					ClusterPropertyService.getTaskCluster(implAppl.getVertex(varCTT.getFirstProcess())));
		}
		
		// Requirements are stored per cluster, so the master task's cluster id is looked up first.
		for (EB_masterProcessorTypeVar varTPT:variables_TPT){
			ClusterPropertyService.setClusterProcessorRequirement(
					ClusterPropertyService.getTaskCluster(implAppl.getVertex(varTPT.getProcess())), varTPT.getProcessorType(), implAppl);
		}
		
		for(EB_masterMaxNeighborsVar varTN:variables_TN){
			ClusterPropertyService.setClusterMaxNeighborCount(
					ClusterPropertyService.getTaskCluster(implAppl.getVertex(varTN.getProcess())), varTN.getNeighborCount(), implAppl);
		}
		
		// Direct cluster assignments run after the master-based ones and overwrite them for any
		// task both touch.
		for(CB_taskInClusterVar varTC:variables_TC){
			ClusterPropertyService.setTaskCluster(implAppl.getVertex(varTC.getProcess()), varTC.getClusterId());
		}
		
		for(CB_clusterProcessorTypeVar varCPT:variables_CPT){
			ClusterPropertyService.setClusterProcessorRequirement(varCPT.getClusterId(), varCPT.getProcessorType(), implAppl);
		}
		for(CB_clusterMaxNeighborsVar varCN:variables_CN){
			ClusterPropertyService.setClusterMaxNeighborCount(varCN.getClusterId(), varCN.getNeighborCount(), implAppl);
		}
		// Service levels from the model apply only to messages between clusters; intra-cluster
		// messages are set to 0 below.
		for(MessageServiceLevelVar varSLM:variables_SLM){	
			// only set NoC-Service level for messages going between tasks of different clusters
			if(!isIntraClusterMessage(implAppl.getVertex(varSLM.getMessage()), implAppl))
				CommunicationInvasicPropertyService.setServiceLevel(implAppl.getVertex(varSLM.getMessage()), varSLM.getServiceLevel());
		}
		for(MessageMaxHopVar varHOPM:variables_HOPM){
			// only set max hop distance for messages going between tasks of different clusters
			if(!isIntraClusterMessage(implAppl.getVertex(varHOPM.getMessage()), implAppl))
				CommunicationInvasicPropertyService.setHopDistance(implAppl.getVertex(varHOPM.getMessage()), varHOPM.getHop());
		}
		// intra-cluster messages get service level 0 and hop distance 0
		for(Task msg : implAppl.getVertices())
			if(TaskPropertyService.isCommunication(msg) && isIntraClusterMessage(msg, implAppl)){
				// Runs after the model-driven loops, so every message whose ends share a cluster
				// ends with service level 0 and hop distance 0.
				CommunicationInvasicPropertyService.setServiceLevel(msg, 0);
				CommunicationInvasicPropertyService.setHopDistance(msg, 0);
			}
	}
	
	/**
	 * Compares the cluster ids of the message's first predecessor and first successor. The message
	 * needs at least one of each, or the iterator throws NoSuchElementException. Both tasks must
	 * already carry a cluster id.
	 */
	private boolean isIntraClusterMessage(Task message, Application<Task,Dependency> appl){
		// source and target task of the message, respectively
		Task sourceTask = appl.getPredecessors(message).iterator().next();
		Task targetTask = appl.getSuccessors(message).iterator().next();

		// get cluster IDs of source and target tasks, compare them to see whether they are the same
		int srcClusterID = ClusterPropertyService.getTaskCluster(sourceTask);
		int targetClusterID = ClusterPropertyService.getTaskCluster(targetTask);
				
		return srcClusterID==targetClusterID;
	}
	
	/**
	 * Calls the element class's public constructor that takes an Element; a missing constructor or
	 * a failing call is rethrown as an unchecked RuntimeException. The cast to E is unchecked.
	 */
	public <E extends Element> E copy(Element element){
		try{
			Constructor<? extends Element> cstr = element.getClass().getConstructor(Element.class);
			Element copy = cstr.newInstance(element);
			return (E) copy;
		}catch(Exception e){
			throw new RuntimeException(e);
		}		
	}
}
