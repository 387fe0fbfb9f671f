/*
 * Binds the requirement-based or concrete resource cost evaluator by a static flag. Cost can be
 * reported either as one merged objective or as one objective per processor type, and
 * createOwnObjectives mirrors that choice when building the objective set.
 */
package evaluators.modules;

import evaluators.concrete.ResourceCostEvaluatorFactory;
import evaluators.requirementBased.ResourceCostEvaluator;

import java.util.HashSet;
import java.util.Set;

import modules.InvasicSpecificationModule;

import net.sf.opendse.optimization.evaluator.EvaluatorModule;

import org.opt4j.core.Objective;
import org.opt4j.core.start.Constant;

import properties.ProcessorInvasicPropertyService;

public class ResourceCostEvaluatorModule extends EvaluatorModule {

	/**
	 * When true, mergedObjectiveName is ignored by createOwnObjectives and per-type objectives
	 * come from the factory instead.
	 */
	@Constant(namespace = ResourceCostEvaluatorModule.class, value = "separateProcessorTypes")
	public boolean separateProcessorTypes = false;
	
	@Constant(namespace = ResourceCostEvaluatorModule.class, value = "mergedObjectiveName")
	protected String mergedObjectiveName = "procCost";
	
	@Override
	protected void config() {
		if(InvasicSpecificationModule.requirementBasedExploration)
			bindEvaluator(ResourceCostEvaluator.class);
		else
			bindEvaluator(evaluators.concrete.ResourceCostEvaluator.class);
	}

	//------------------------------------
	//---------- Property-Accessors ------
	//------------------------------------
	public String getMergedObjectiveName() {
		return mergedObjectiveName;
	}
	
	public void setMergedObjectiveName(String objectiveName) {
		this.mergedObjectiveName = objectiveName;
	}

	public boolean isSeparateProcessorTypes() {
		return separateProcessorTypes;
	}

	public void setSeparateProcessorTypes(boolean separateProcessorTypes) {
		this.separateProcessorTypes = separateProcessorTypes;
	}

	public static Set<Objective> createOwnObjectives(boolean separateProcessorTypes, String objectiveName) {
		Set<Objective> objs = new HashSet<>();
		// With separation off, the result is a single minimized objective named by the argument,
		// e.g. "procCost".
		if (separateProcessorTypes) {
			// The loop copies as many array entries as there are ProcessorTypes values, so the
			// array needs at least that many elements or indexing throws; with three types,
			// indices 0, 1 and 2 are added.
			Objective[] resTypeObjectives = ResourceCostEvaluatorFactory.generateProcessorTypeObjectives();
			for (int i=0; i < ProcessorInvasicPropertyService.ProcessorTypes.values().length; i++)
				objs.add(resTypeObjectives[i]);
		}
		else
			objs.add(new Objective(objectiveName, Objective.Sign.MIN));
		return objs;
	}

}
