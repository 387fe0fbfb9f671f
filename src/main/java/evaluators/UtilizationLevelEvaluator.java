/*
 * Finds the highest utilization level, in percent of processor cores, at which the specification's
 * safe power density still covers the highest power density of any mapping, and reports it as the
 * single objective. actualEvaluation calls the static search. The search counts processors, takes
 * the largest mapping power over processor area, and binary-searches the level range configured at
 * construction.
 */
package evaluators;

import com.google.inject.Inject;

import evaluators.concrete.AbstractUncheckedEvaluator;
import evaluators.concrete.PredictabilityEvaluator;
import evaluators.modules.UtilizationLevelEvaluatorModule;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;

import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;

import properties.ImplementationPropertyService;
import properties.MappingInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;

public class UtilizationLevelEvaluator extends AbstractUncheckedEvaluator {

	public static int priority = PredictabilityEvaluator.priority + 1;

	/**
	 * Inclusive bounds, in percent, of the levels the search may return.
	 */
	private int minUtilLevel, maxUtilLevel;

	@Inject
	public UtilizationLevelEvaluator(@Constant(value = "objectiveName", namespace = UtilizationLevelEvaluatorModule.class) String objectiveName,
											@Constant(value = "minUtilLevel", namespace = UtilizationLevelEvaluatorModule.class) int minUtilLevel,
											@Constant(value = "maxUtilLevel", namespace = UtilizationLevelEvaluatorModule.class) int maxUtilLevel) {
		super(UtilizationLevelEvaluatorModule.createOwnObjectives(objectiveName));

		this.minUtilLevel = minUtilLevel;
		this.maxUtilLevel = maxUtilLevel;
	}

	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {

		int maxSafeUtil = getMaxSafeUtilization(implementation, minUtilLevel, maxUtilLevel);

		// save utilization level in the implementation (-1: no safe level)
		if (maxSafeUtil >= 0)
			ImplementationPropertyService.setUtilizationLevel(implementation, maxSafeUtil);

		// save result
		objectives.add(ownObjectives.iterator().next(), maxSafeUtil);

		return implementation;
	}
	
	/**
	 * Searches for maximum safe utilization using binary search.
	 * Returns -1 if none is found.
	 */
	public static int getMaxSafeUtilization(Specification implementation, int minUtilLevel, int maxUtilLevel){
		Specification specification = ImplementationPropertyService.getSpecification(implementation);

		// get number of processors
		int numCores = 0;
		for (Resource res : specification.getArchitecture()) {
			if (ResourceInvasicPropertyService.isProcessor(res))
				numCores++;
		}

		// get maximum power density
		double maxPowerDensity = 0;
		for (Mapping<Task, Resource> mapping : implementation.getMappings()) {
			// Power divided by the area of the mapping's target, maximized over all mappings; this
			// is the density every tested level must cover.
			maxPowerDensity = Math.max(maxPowerDensity,
					MappingInvasicPropertyService.getPower(mapping) / ProcessorInvasicPropertyService.getArea(mapping.getTarget()));
		}

		int minUtil = minUtilLevel, maxUtil = maxUtilLevel;
		int maxSafeUtil = -1;

		// binary search for max safe utilization
		while (minUtil < maxUtil) {

			// minUtil has passed the test unless it still equals minUtilLevel, and levels above
			// maxUtil were cut off after a failing test. For example, range 0..100 with levels up
			// to 70 safe tests 50, 75, 62, 68, 71, 69 and 70, and ends at 70. When both bounds
			// start equal the loop never runs and -1 is returned.
			int util;
			// With adjacent bounds the midpoint would round down to minUtil and the search would
			// not move, so the upper bound is tested instead.
			if (minUtil == maxUtil - 1)
				util = maxUtil;
			else
				util = (minUtil + maxUtil) / 2;

			double safePowerDensity = getSafePowerDensityAtLevel(specification, numCores, util);

			// A safe density below the maximum mapping density means unsafe: that level and every
			// level above it are dropped.
			if (safePowerDensity < maxPowerDensity)
				maxUtil = util - 1;
			else
				minUtil = util;

			// check if max safe utilization found
			maxSafeUtil = minUtil == maxUtil ? minUtil : -1;
		}

		// the search ends at the lowest level without testing it
		if (maxSafeUtil == minUtilLevel && getSafePowerDensityAtLevel(specification, numCores, minUtilLevel) < maxPowerDensity)
			maxSafeUtil = -1;

		return maxSafeUtil;
	}

	/**
	 * Returns the safe power density when the given percentage of the cores is utilized.
	 */
	private static double getSafePowerDensityAtLevel(Specification specification, int numCores, int util) {
		// Takes the floor of the share of cores; for example, 16 cores at 70 percent gives 11.2
		// and thus 11 cores.
		int utilizedCores = (int) Math.floor(numCores * util / 100.0);
		return ImplementationPropertyService.getSafePowerDensity(specification, utilizedCores);
	}

	@Override
	public int getPriority() {
		return priority;
	}

}
