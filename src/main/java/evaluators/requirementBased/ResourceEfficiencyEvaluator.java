package evaluators.requirementBased;

import com.google.inject.Inject;

import evaluators.concrete.AbstractUncheckedEvaluator;
import evaluators.modules.ResourceEfficiencyEvaluatorModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.Objective;
import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;

import properties.ArchitectureInvasicPropertyService;
import properties.ClusterPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.TaskInvasicPropertyService;

/**
 * Calculates utilization ratio of processor cores.
 * The ratio specifies how many scheduling intervals are needed by the application and in how many the mapped processes really need scheduling. 
 * The closer to one the better.
 * <p>
 * Yields NaN if no process is contained in given implementation.
 * 
 */
public class ResourceEfficiencyEvaluator extends AbstractUncheckedEvaluator {

	/**
	 * Kept above ClusteringChecker's priority, because the cluster ids and cluster processor
	 * requirements read below depend on clustering.
	 */
	public static final int priority = Math.max(0, ClusteringChecker.priority) + 1;
	
	private Specification specification;
	
	@Inject
	public ResourceEfficiencyEvaluator(SpecificationWrapper wrapper
			, @Constant(value = "objectiveName", namespace = ResourceEfficiencyEvaluatorModule.class)String objectiveName) {
		super(ResourceEfficiencyEvaluatorModule.createOwnObjectives(objectiveName));
		this.specification = wrapper.getSpecification();
	}

	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {

		HashMap<ProcessorInvasicPropertyService.ProcessorTypes, ArrayList<Double>> efficiencyMap = getUtilizationMap(specification, implementation);
		
		double overallEfficiency = 0d;
				
		//for each processor core type
		for(ProcessorInvasicPropertyService.ProcessorTypes procType : efficiencyMap.keySet()) {
			
			double typeEfficiency = 0;
			
			//for each used processor core of given type
			for(Double coreEfficiency : efficiencyMap.get(procType)) {
				typeEfficiency += coreEfficiency;
			}
			
			// Averages the clusters of one type, so [0.5, 1.0] gives 0.75.
			overallEfficiency += typeEfficiency/efficiencyMap.get(procType).size();
			
		}

		//Use average as overall efficiency to have scale between 0 and 1
		overallEfficiency = overallEfficiency/efficiencyMap.keySet().size();
		
		objectives.add(ownObjectives.iterator().next(), overallEfficiency);
		
		return null;
	}
	
	/**
	 * Determines the efficiency of each cluster, grouped by the processor type required by the cluster.
	 * 	
	 * @param specification
	 * @param implementation
	 * @return <p>Key: {@link ProcessorInvasicPropertyService.ProcessorTypes}.
	 * <p>Value: efficiency values of all clusters requiring the given processor type.
	 */
	private HashMap<ProcessorInvasicPropertyService.ProcessorTypes, ArrayList<Double>> getUtilizationMap(Specification specification,
			Specification implementation) {
		
		Application<Task, Dependency> application = implementation.getApplication();
		// The architecture comes from the original specification, because the per-type scheduling
		// intervals are read from it.
		Architecture<Resource, Link> architecture = specification.getArchitecture();
		
		HashMap<ProcessorInvasicPropertyService.ProcessorTypes, ArrayList<Double>> efficiencyMap = new HashMap<ProcessorInvasicPropertyService.ProcessorTypes, ArrayList<Double>>();
		
		//group processes by cluster id
		Map<Integer,Set<Task>> clusterID_taskSet_map= new HashMap<Integer,Set<Task>>();
		
		// Only process tasks are grouped. A cluster id appears as a key only if at least one
		// process carries it.
		for (Task task: application){
			if(TaskPropertyService.isProcess(task)){
				int clusterId = ClusterPropertyService.getTaskCluster(task);
				
				//initialize cluster key if necessary
				if(!clusterID_taskSet_map.containsKey(clusterId))
					clusterID_taskSet_map.put(clusterId, new HashSet<Task>());
				
				//add task to set of cluster id keyed set
				clusterID_taskSet_map.get(clusterId).add(task);
			}
		}

		
		/**
		 * Efficiency for one cluster is calculated as:
		 * efficiency = usedShare/allocatedSIs,
		 * where corePeriod = allocatedSIs * (si + si_os),
		 * and usedShare = sum of activeTime/si * corePeriod/period over all tasks of the cluster
		 */
		for(Integer cluster : clusterID_taskSet_map.keySet()) {
			
			// The cluster's processor type is derived from its id and the implementation's
			// application.
			ProcessorInvasicPropertyService.ProcessorTypes procType = ClusterPropertyService.getClusterProcessorRequirement(cluster, application);
			
			//initialize type key if necessary
			if(!efficiencyMap.containsKey(procType)) 
				efficiencyMap.put(procType, new ArrayList<Double>());
			
			
			double allocatedSIs = 0;
			//Determine total number of allocated SIs
			for(Task task : clusterID_taskSet_map.get(cluster)) {
				allocatedSIs = allocatedSIs + ProcessInvasicPropertyService.getNumSIslots(task);
			}
			
			//for each processCore of given type the same scheduling interval is used. 
			double si = ArchitectureInvasicPropertyService.getProcessorSchedulingInterval(architecture, procType);
			//for each processCore of given type the same OSschedulingInterval is used. 
			double si_os = ArchitectureInvasicPropertyService.getProcessorOsSchedulingInterval(architecture, procType);
			//the period of one process consisting of scheduling and OSscheduling interval
			double corePeriod = allocatedSIs*(si+si_os);
			
			double usedShare = 0;
			//Determine used share of all tasks of the cluster
			for(Task task : clusterID_taskSet_map.get(cluster)) {
				// activeTime/si is the share of one scheduling interval the task uses.
				// corePeriod/period scales that share to one core period.
				usedShare += ProcessInvasicPropertyService.getActiveTime(task)/si*(corePeriod/TaskInvasicPropertyService.getPeriod(task));
			}
			
			//add efficiency value of the cluster
			efficiencyMap.get(procType).add(usedShare/allocatedSIs);
		}
		return efficiencyMap;
		
	}
	
	@Override
	public int getPriority() {
		return priority;
	}
	
}
