/*
 * Registers one energy evaluator with the exploration. A static flag, read when config runs,
 * chooses between the requirement-based and the concrete implementation. The energy objective name
 * is exposed as a configurable constant, and createOwnObjectives builds the matching objective set
 * from a name passed in.
 */
package evaluators.modules;

import evaluators.requirementBased.EnergyEvaluator;

import java.util.HashSet;
import java.util.Set;

import modules.InvasicSpecificationModule;

import net.sf.opendse.optimization.evaluator.EvaluatorModule;

import org.opt4j.core.Objective;
import org.opt4j.core.start.Constant;

public class EnergyEvaluatorModule extends EvaluatorModule {
	
	@Constant(namespace = EnergyEvaluatorModule.class, value = "objectiveName")
	protected String objectiveName = "energy";
	
	@Override
	protected void config() {
		// Both branches bind a class called EnergyEvaluator; the fully qualified name in the else
		// branch is what selects the concrete package over the imported requirement-based one.
		if(InvasicSpecificationModule.requirementBasedExploration)
			bindEvaluator(EnergyEvaluator.class);
		else
			bindEvaluator(evaluators.concrete.EnergyEvaluator.class);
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
	
	/**
	 * Returns a new one-element set whose objective is minimized, so a lower energy value ranks
	 * better.
	 */
	public static Set<Objective> createOwnObjectives(String objName) {
		Set<Objective> objs = new HashSet<>();
		objs.add(new Objective(objName, Objective.Sign.MIN));
		return objs;
	}

}
