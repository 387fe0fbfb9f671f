/*
 * Binds the requirement-based or concrete resource efficiency evaluator by a static flag, and
 * exposes the efficiency objective name, defaulting to "procEfficiency". createOwnObjectives
 * builds the single objective from a name passed in, not from the field.
 */
package evaluators.modules;

import evaluators.requirementBased.ResourceEfficiencyEvaluator;

import java.util.HashSet;
import java.util.Set;

import modules.InvasicSpecificationModule;

import net.sf.opendse.optimization.evaluator.EvaluatorModule;

import org.opt4j.core.Objective;
import org.opt4j.core.start.Constant;

public class ResourceEfficiencyEvaluatorModule extends EvaluatorModule {
	
	@Constant(namespace = ResourceEfficiencyEvaluatorModule.class, value = "objectiveName")
	protected String objectiveName = "procEfficiency";
	
	@Override
	protected void config() {
		if(InvasicSpecificationModule.requirementBasedExploration)
			bindEvaluator(ResourceEfficiencyEvaluator.class);
		else
			bindEvaluator(evaluators.concrete.ResourceEfficiencyEvaluator.class);
	}

	//------------------------------------
	//---------- Property-Accessors ------
	//------------------------------------
	public String getObjectiveName() {
		return objectiveName;
	}
	
	public void setObjectiveName(String objectiveName) {
		this.objectiveName = objectiveName;
	}
	
	public static Set<Objective> createOwnObjectives(String objectiveName) {
		Set<Objective> objs = new HashSet<>();
		// Maximized, unlike the energy and cost objectives, so a higher efficiency value ranks
		// better.
		objs.add(new Objective(objectiveName, Objective.Sign.MAX));
		return objs;
	}

}
