/*
 * Scores an implementation with one objective value: the mean, across processor types, of the mean
 * utilization of that type's cores. Each helper builds a map from processor type to per-core
 * utilization, and the static NoC flag picks which one runs. Both helpers read reserved SI slot
 * counts and task active times, which SlotReservationChecker writes onto the processors and tasks.
 * That is why this evaluator's priority is set one above the checker's.
 */
package evaluators.concrete;

import com.google.inject.Inject;

import evaluators.modules.ResourceEfficiencyEvaluatorModule;

import java.util.ArrayList;
import java.util.HashMap;

import modules.InvasicSpecificationModule;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;

import properties.NocBubbleProcessorPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ProcessorInvasicPropertyService.ProcessorTypes;
import properties.ResourceInvasicPropertyService;
import properties.TaskInvasicPropertyService;

public class ResourceEfficiencyEvaluator extends AbstractUncheckedEvaluator {

	public final static int priority = SlotReservationChecker.priority + 1;

	@Inject
	public ResourceEfficiencyEvaluator(SpecificationWrapper wrapper,
			@Constant(value = "objectiveName", namespace = ResourceEfficiencyEvaluatorModule.class) String objectiveName) {
		// Only the first objective of this set is ever filled, at the end of actualEvaluation.
		super(ResourceEfficiencyEvaluatorModule.createOwnObjectives(objectiveName));

	}

	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {

		HashMap<ProcessorTypes, ArrayList<Double>> efficiencyMap = null;

		if (InvasicSpecificationModule.useNocBubble)
			// Get the utilization map for the noc bubble
			efficiencyMap = getUtilizationMap_BubbleNoC(implementation);

		else
			// Get utilization map for the mesh noc
			efficiencyMap = getUtilizationMap_MeshNoC(implementation);

		double overallEfficiency = 0D;

		// Find out the overall efficiency of the system
		for (ProcessorTypes procType : efficiencyMap.keySet()) {
			double typeEfficiency = 0;
			for (double coreEfficiency : efficiencyMap.get(procType))
				typeEfficiency += coreEfficiency;
			// A type's list is created only when a core of that type is added, so the list size
			// here is at least one.
			overallEfficiency += (typeEfficiency / efficiencyMap.get(procType).size());
		}
		// Averaging over types gives each type equal weight whatever its core count. For example,
		// type averages of 0.5 and 0.7 give 0.6. With no processor vertices, both the sum and the
		// count are zero, and the result is NaN.
		overallEfficiency /= efficiencyMap.keySet().size();

		objectives.add(ownObjectives.iterator().next(), overallEfficiency);

		return implementation;

	}

	/***
	 * For each processor type collect the utilization of its cores
	 * 
	 * @param implementation
	 * @return
	 */
	private HashMap<ProcessorTypes, ArrayList<Double>> getUtilizationMap_BubbleNoC(Specification implementation) {

		HashMap<ProcessorTypes, ArrayList<Double>> efficiencyMap = new HashMap<>();

		for (Resource res : implementation.getArchitecture().getVertices()) {
			if (NocBubbleProcessorPropertyService.isProcessor(res)) {
				ProcessorTypes procType = NocBubbleProcessorPropertyService.getProcessorType(res);
				if (!efficiencyMap.containsKey(procType)) {
					efficiencyMap.put(procType, new ArrayList<>());
				}
				double allocatedSIs = ProcessorInvasicPropertyService.getNumReservedSISlots(res);
				double coreEfficiency = 0;
				// A core with no reserved slots still adds 0 to its type's list, so idle cores
				// pull the type average down.
				if (allocatedSIs != 0) {
					// A core period here spans only the reserved slots, each made of one
					// scheduling interval plus its OS part.
					double corePeriod = (ProcessorInvasicPropertyService.getSchedulingInterval(res)
							+ ProcessorInvasicPropertyService.getOsSchedulingInterval(res)) * allocatedSIs;
					double usedShare = 0;
					for (Mapping<Task, Resource> map : implementation.getMappings().get(res)) {
						Task task = map.getSource();
						// Each task adds its interval count per activation times its activations
						// per core period. For example, activeTime 2, SI 1, OS 0.5, two slots and
						// task period 6 give corePeriod 3 and a share of 2 * 0.5 = 1, so
						// coreEfficiency is 1 / 2 = 0.5.
						usedShare += ((ProcessInvasicPropertyService.getActiveTime(task)
								/ ProcessorInvasicPropertyService.getSchedulingInterval(res))
								* (corePeriod / TaskInvasicPropertyService.getPeriod(task)));
					}

					coreEfficiency = usedShare / allocatedSIs;
				}
				efficiencyMap.get(procType).add(coreEfficiency);
			}
		}

		return efficiencyMap;

	}

	private HashMap<ProcessorTypes, ArrayList<Double>> getUtilizationMap_MeshNoC(Specification implementation) {

		HashMap<ProcessorTypes, ArrayList<Double>> efficiencyMap = new HashMap<>();

		for (Resource res : implementation.getArchitecture().getVertices()) {
			if (ResourceInvasicPropertyService.isProcessor(res)) {
				ProcessorTypes procType = ProcessorInvasicPropertyService.getProcessorType(res);
				if (!efficiencyMap.containsKey(procType)) {
					efficiencyMap.put(procType, new ArrayList<>());
				}
				double allocatedSIs = ProcessorInvasicPropertyService.getNumReservedSISlots(res);
				double coreEfficiency = 0;
				if (allocatedSIs != 0) {
					double corePeriod = (ProcessorInvasicPropertyService.getSchedulingInterval(res)
							+ ProcessorInvasicPropertyService.getOsSchedulingInterval(res));
					if (ProcessorInvasicPropertyService.getIsolationScheme(res)
							.equals(ProcessorInvasicPropertyService.IsolationScheme.CoreSharing)) {
						corePeriod = corePeriod * ProcessorInvasicPropertyService.getMaximumNumOfSlots(res);
					} else {
						corePeriod = corePeriod * allocatedSIs;
					}

					double usedShare = 0;
					for (Mapping<Task, Resource> map : implementation.getMappings().get(res)) {
						Task task = map.getSource();
						usedShare += ((ProcessInvasicPropertyService.getActiveTime(task)
								/ ProcessorInvasicPropertyService.getSchedulingInterval(res))
								* (corePeriod / TaskInvasicPropertyService.getPeriod(task)));
					}

					coreEfficiency = usedShare / allocatedSIs;
				}
				efficiencyMap.get(procType).add(coreEfficiency);
			}
		}

		return efficiencyMap;

	}

	@Override
	public int getPriority() {
		return priority;
	}

}
