package evaluators.concrete;

import org.opt4j.core.Objective;

import properties.ProcessorInvasicPropertyService;
import properties.ProcessorInvasicPropertyService.ProcessorTypes;

public class ResourceCostEvaluatorFactory {

	/***
	 * Create an array of objectives, one per processor type, each to be minimized
	 * 
	 * @return the objectives indexed by processor type ordinal
	 */
	public static Objective[] generateProcessorTypeObjectives() {
		// The array is sized by the number of enum constants and filled by ordinal, so every slot
		// is set and index i holds the objective for the type with ordinal i.
		Objective[] objective = new Objective[ProcessorTypes.values().length];
		for (ProcessorTypes type : ProcessorTypes.values()) {
			objective[type.ordinal()] = new Objective(type.name(), Objective.Sign.MIN);
		}

		return objective;
	}

}
