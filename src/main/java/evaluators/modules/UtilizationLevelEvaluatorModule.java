/*
 * Binds either a dummy utilization-level evaluator together with an eagerly created
 * UtilizationLevelExplo, or the real evaluator, depending on useDummyUtilizationLevel. The min and
 * max level settings are marked as active only while the dummy is enabled. createOwnObjectives
 * builds one maximized objective from a given name.
 */
package evaluators.modules;

import evaluators.UtilizationLevelEvaluator;
import evaluators.UtilizationLevelEvaluator_Dummy;

import exploration.UtilizationLevelExplo;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.optimization.evaluator.EvaluatorModule;

import org.opt4j.core.Objective;
import org.opt4j.core.config.annotations.Order;
import org.opt4j.core.config.annotations.Required;
import org.opt4j.core.start.Constant;

public class UtilizationLevelEvaluatorModule extends EvaluatorModule {

	@Order(1)
	@Constant(namespace = UtilizationLevelEvaluatorModule.class, value = "objectiveName")
	protected String objectiveName = "utilizationLevel";
	
	/**
	 * Order 4 lists this switch after minUtilLevel and maxUtilLevel (orders 2 and 3), even though
	 * both depend on it.
	 */
	@Order(4)
	@Constant(namespace = UtilizationLevelEvaluatorModule.class, value = "useDummyUtilizationLevel")
	protected boolean useDummyUtilizationLevel = false;
	
	@Order(2)
	@Required(property = "useDummyUtilizationLevel", elements = { "TRUE" })
	@Constant(namespace = UtilizationLevelEvaluatorModule.class, value = "minUtilLevel")
	protected int minUtilLevel = 0;
	
	@Order(3)
	@Required(property = "useDummyUtilizationLevel", elements = { "TRUE" })
	@Constant(namespace = UtilizationLevelEvaluatorModule.class, value = "maxUtilLevel")
	protected int maxUtilLevel = 100;
	
	
	
	//------------------------------------
	//---------- Property-Accessors ------
	//------------------------------------
	public String getObjectiveName() {
		return objectiveName;
	}

	public void setObjectiveName(String objectiveName) {
		this.objectiveName = objectiveName;
	}

	public boolean isUseDummyUtilizationLevel() {
		return useDummyUtilizationLevel;
	}

	public void setUseDummyUtilizationLevel(boolean useDummyUtilizationLevel) {
		this.useDummyUtilizationLevel = useDummyUtilizationLevel;
	}

	public int getMinUtilLevel() {
		return minUtilLevel;
	}

	public void setMinUtilLevel(int minUtilLevel) {
		this.minUtilLevel = minUtilLevel;
	}

	public int getMaxUtilLevel() {
		return maxUtilLevel;
	}

	public void setMaxUtilLevel(int maxUtilLevel) {
		this.maxUtilLevel = maxUtilLevel;
	}
	
	@Override
	protected void config() {
		// Unlike the modules driven by the static flag, this choice depends on the instance
		// field's value when config runs.
		if(useDummyUtilizationLevel) {
			// Eager singleton: Guice builds one instance when the injector is created and shares
			// it with every injection point.
			bind(UtilizationLevelExplo.class).asEagerSingleton();
			bindEvaluator(UtilizationLevelEvaluator_Dummy.class);
		} else {
			// On this path the two constants are bound to the literal values 0 and 100, not to the
			// minUtilLevel and maxUtilLevel fields.
			bindConstant("minUtilLevel", UtilizationLevelEvaluatorModule.class).to(0);
			bindConstant("maxUtilLevel", UtilizationLevelEvaluatorModule.class).to(100);
			bindEvaluator(UtilizationLevelEvaluator.class);
		}
	}

	/**
	 * The objective is maximized, so a higher utilization level ranks better.
	 */
	public static Set<Objective> createOwnObjectives(String objName) {
		Set<Objective> objs = new HashSet<>();
		objs.add(new Objective(objName, Objective.Sign.MAX));
		return objs;
	}

}
