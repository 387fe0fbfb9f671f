package evaluators.requirementBased;

import com.google.inject.Inject;

import evaluators.concrete.AbstractUncheckedEvaluator;
import evaluators.modules.ResourceCostEvaluatorModule;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.Objective;
import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;

import properties.ClusterPropertyService;
import properties.ProcessorInvasicPropertyService;

/**
 * Calculates the resource cost objective.
 * Calculated by counting the needed resources outgoing from the check that all clusters are mapped to a matching resource.
 * Requires depending on {@link ClusteringChecker} to assure that a mapping exists since the process requirement count depends on it.
 * <p>
 * If parameter <code>separateProcessorTypes</code> is <code>true</code> resource count is calculated per processor type.
 * Results are floored to one decimal place.
 *
 */
public class ResourceCostEvaluator extends AbstractUncheckedEvaluator {

	/**
	 * Kept strictly above 0 and above the ClusteringChecker and PredictabilityEvaluator
	 * priorities, so this evaluator is ordered after both. Its cluster-to-processor requirement
	 * relies on ClusteringChecker.
	 */
	public static final int priority = Math.max(Math.max(0, ClusteringChecker.priority), PredictabilityEvaluator.priority) + 1;
	
	private boolean separateProcessorTypes;
	
	@Inject
	public ResourceCostEvaluator(SpecificationWrapper wrapper, 
			@Constant(value = "separateProcessorTypes", namespace = ResourceCostEvaluatorModule.class)boolean separateProcessorTypes
			, @Constant(value = "mergedObjectiveName", namespace = ResourceCostEvaluatorModule.class)String mergedObjectiveName) {
		super(ResourceCostEvaluatorModule.createOwnObjectives(separateProcessorTypes, mergedObjectiveName));
		this.separateProcessorTypes = separateProcessorTypes;
	}

	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {
		
		double[] processorTypeCostArray = calculateResourceCost(implementation);
		
		if(separateProcessorTypes) {
			
			for(ProcessorInvasicPropertyService.ProcessorTypes procType : ProcessorInvasicPropertyService.ProcessorTypes.values()) {
				
				for(Objective obj : ownObjectives) {
					if(obj.getName().equals(procType.name())) {
						//floor result to one decimal place
						objectives.add(obj, Math.floor(processorTypeCostArray[procType.ordinal()]*10)/10);
					}
				}
				
			}
		} else {
			double overallCost = 0;
			
			for(Double procTypeCost : processorTypeCostArray) {
				overallCost += procTypeCost;
			}
			// In merged mode only the first own objective is filled. Counts of 2 and 1 across
			// types give 3.0.
			objectives.add(ownObjectives.iterator().next(), Math.floor(overallCost*10)/10);
		}
		
		return implementation;
	}
	
	private double[] calculateResourceCost(Specification implementation) {
		
		double[] cost = new double[ProcessorInvasicPropertyService.ProcessorTypes.values().length];
		// Each cluster is counted once, at its first process task. Three processes in cluster 4
		// and one in cluster 7 give two resources.
		Set<Integer> checkedClusters = new HashSet<Integer>();
		
		for (Task task: implementation.getApplication().getVertices()){
			if(TaskPropertyService.isProcess(task) && !checkedClusters.contains(ClusterPropertyService.getTaskCluster(task))){
				// Indexed by enum ordinal; the array has one slot per ProcessorTypes value.
				cost[ClusterPropertyService.getClusterProcessorRequirement(task).ordinal()] += 1;
				checkedClusters.add(ClusterPropertyService.getTaskCluster(task));
			}
		}
		
		return cost;
	}

	@Override
	public int getPriority() {
		return priority;
	}
}
