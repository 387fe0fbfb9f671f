/*
 * Computes processor cost per processor type as an array indexed by ProcessorTypes ordinal. It
 * reports that cost either as one objective per type or as a single summed objective, each floored
 * to one decimal. The bubble-NoC model, chosen by the static
 * InvasicSpecificationModule.useNocBubble flag, counts every processor of the implementation as 1.
 * The mesh model charges by isolation scheme: core sharing costs the fraction of reserved slots,
 * and tile reservation charges every processor on the tile.
 */
package evaluators.concrete;

import com.google.inject.Inject;

import evaluators.modules.ResourceCostEvaluatorModule;

import java.util.HashMap;
import java.util.Map;

import modules.InvasicSpecificationModule;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.Objective;
import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;

import properties.NocBubbleProcessorPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;

/**
 * Calculates resource cost, measuring number of processors allocated by the implementation.
 */
public class ResourceCostEvaluator extends AbstractUncheckedEvaluator {

	public static final int priority = Math.max(SlotReservationChecker.priority, PredictabilityEvaluator.priority) + 1;

	/**
	 * Also passed to createOwnObjectives, so the objective set matches the reporting branch taken
	 * in actualEvaluation.
	 */
	private boolean separateProcessorTypes;
	
	/**
	 * Full specification from the wrapper; tile reservation looks up the tile's bus and its
	 * neighbours here, not in the implementation.
	 */
	private Specification specification;

	@Inject
	public ResourceCostEvaluator(SpecificationWrapper wrapper,
			@Constant(value = "separateProcessorTypes", namespace = ResourceCostEvaluatorModule.class) boolean separateProcessorTypes,
			@Constant(value = "mergedObjectiveName", namespace = ResourceCostEvaluatorModule.class) String mergedObjectiveName) {
		super(ResourceCostEvaluatorModule.createOwnObjectives(separateProcessorTypes, mergedObjectiveName));
		
		this.separateProcessorTypes = separateProcessorTypes;
		this.specification = wrapper.getSpecification();
	}

	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {

		double[] processorTypeCostArray;
		if (InvasicSpecificationModule.useNocBubble)	processorTypeCostArray = calculateResourceCost_BubbleNoC(implementation);
		else 		processorTypeCostArray = calculateResourceCost_MeshNoC(implementation);
                
		// extract costs from array and save them
		if (this.separateProcessorTypes){
			
			for (ProcessorInvasicPropertyService.ProcessorTypes procType : ProcessorInvasicPropertyService.ProcessorTypes.values()) {
                            for (Objective obj : ownObjectives) {
                                // Objectives are matched to types by name; a type with no
                                // objective of that name is not reported.
                                if (obj.getName().equals(procType.name())) {
                                    // round down cost to closest x.x
                                    // (ex. 6.999999 is rounded to 6.9)
                                    objectives.add(obj, Math.floor(processorTypeCostArray[procType.ordinal()] * 10) / 10);
                                }
                            }
                        }                   
                } else {
                        double overallCost = 0;
                        for (double procTypeCost : processorTypeCostArray)
                            overallCost += procTypeCost;
                        // Applies the same one-decimal floor to the total; for example, 2.25 + 1.0
                        // = 3.25 becomes 3.2.
                        objectives.add(ownObjectives.iterator().next(), Math.floor(overallCost * 10) / 10);
                }

		return implementation;
	}

    private double[] calculateResourceCost_BubbleNoC(Specification implementation){
        //cost[i] -> cost for processor type with ordinal i
        double[] cost =new double[ProcessorInvasicPropertyService.ProcessorTypes.values().length]; 
        // Every processor of the implementation counts as a whole unit, regardless of the tasks
        // mapped to it.
        for(Resource res: implementation.getArchitecture().getVertices()) {
            if (NocBubbleProcessorPropertyService.isProcessor(res)) {
                cost[NocBubbleProcessorPropertyService.getProcessorType(res).ordinal()] += 1.0;
            } 
        } 
        return cost;
    }

	private double[] calculateResourceCost_MeshNoC(Specification implementation){
		
            double[] cost = new double[ProcessorInvasicPropertyService.ProcessorTypes.values().length];

            // Keyed by resource, so a processor reached more than once, such as by tile
            // reservation from several cores on one tile, is charged once; the value written last
            // wins.
            final HashMap<Resource, Double> processorCostMap = new HashMap<>();
		
            for (Resource res : implementation.getArchitecture().getVertices()) {
                if (!ResourceInvasicPropertyService.isProcessor(res)) continue;
                switch(ProcessorInvasicPropertyService.getIsolationScheme(res)) {
                    case CoreSharing: {
                            // The cast avoids integer division: 3 of 4 slots gives 0.75 instead of
                            // 0.
                            double c = (double) ProcessorInvasicPropertyService.getNumReservedSISlots(res)
                                            / ProcessorInvasicPropertyService.getMaximumNumOfSlots(res); // in [0;1]
                            processorCostMap.put(res, c);
                            break;
                    }
                    case CoreReservation: {
                            processorCostMap.put(res, 1.0);
                            break;
                    }
                    case TileReservation: {
                            // if at least one processor is reserved, all processors are reserved for particular process
                            Resource bus = specification.getArchitecture().getVertex(ResourceInvasicPropertyService.getBusId(res));
                            // Neighbours come from the specification's architecture, so processors
                            // on the tile are charged even if the implementation's architecture
                            // does not contain them.
                            for (Resource r : specification.getArchitecture().getNeighbors(bus))
                                if (ResourceInvasicPropertyService.isProcessor(r))
                                    processorCostMap.put(r, 1.0);
                            break;
                    }
                }
            }
		
			
            for (Map.Entry<Resource, Double> entry : processorCostMap.entrySet()) {
                // Adds each processor's cost into the slot of its type.
                cost[ProcessorInvasicPropertyService.getProcessorType(entry.getKey()).ordinal()] += entry.getValue();
            }
		return cost;
	}

	@Override
	public int getPriority() {
		return priority;
	}

}
