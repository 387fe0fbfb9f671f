/*
 * Binds the requirement-based or concrete predictability evaluator by a static flag, and holds the
 * injectable settings around it. Makespan and throughput can each be switched on or off, used as a
 * constraint, and given an objective name, and DVFS can be enabled with a granularity. @Order
 * fixes the order in which the configurator lists the settings, and @Required marks dependent
 * settings active only while their switch is TRUE. createOwnObjectives turns the two switches and
 * names into the objective set, taking them as arguments rather than reading the fields.
 */
package evaluators.modules;

import evaluators.requirementBased.PredictabilityEvaluator;

import java.util.HashSet;
import java.util.Set;

import modules.InvasicSpecificationModule;

import net.sf.opendse.optimization.evaluator.EvaluatorModule;

import org.opt4j.core.Objective;
import org.opt4j.core.config.annotations.Order;
import org.opt4j.core.config.annotations.Required;
import org.opt4j.core.start.Constant;

public class PredictabilityEvaluatorModule extends EvaluatorModule {
	
	/**
	 * Granularity at which DVFS is applied when applyDVFS is true; this module only stores the
	 * choice and does not branch on it.
	 */
	public enum DvfsGranularity {
		PER_TASK,
		PER_CORE,
		PER_TILE
	};

	@Order(1)
	@Constant(namespace = PredictabilityEvaluatorModule.class, value = "evaluateMakeSpan")
	public boolean evaluateMakeSpan = true;
	/**
	 * Depends on evaluateMakeSpan; the element "TRUE" is matched against the boolean switch's
	 * value, so with makespan evaluation off this setting is shown as inactive.
	 */
	@Order(2)
	@Required(property = "evaluateMakeSpan", elements = { "TRUE" })
	@Constant(namespace = PredictabilityEvaluatorModule.class, value = "useMakespanAsConstraint")
	public boolean useMakespanAsConstraint = true;
	@Order(3)
	@Required(property = "evaluateMakeSpan", elements = { "TRUE" })
	@Constant(namespace = PredictabilityEvaluatorModule.class, value = "makespanObjectiveName")
	protected String makespanObjectiveName = "makeSpan";
	@Order(4)
	@Constant(namespace = PredictabilityEvaluatorModule.class, value = "evaluateThroughput")
	public boolean evaluateThroughput = true;
	/**
	 * Depends on evaluateThroughput in the same way that useMakespanAsConstraint depends on
	 * evaluateMakeSpan.
	 */
	@Order(5)
	@Required(property = "evaluateThroughput", elements = { "TRUE" })
	@Constant(namespace = PredictabilityEvaluatorModule.class, value = "useThroughputAsConstraint")
	public boolean useThroughputAsConstraint = true;
	@Order(6)
	@Required(property = "evaluateThroughput", elements = { "TRUE" })
	@Constant(namespace = PredictabilityEvaluatorModule.class, value = "throughputObjectiveName")
	protected String throughputObjectiveName = "throughput";
	
	@Order(7)
	@Constant(namespace = PredictabilityEvaluatorModule.class, value = "applyDVFS")
	public boolean applyDVFS = true;
	/**
	 * Only active while applyDVFS is TRUE; the default PER_TASK is the finest of the three levels.
	 */
	@Order(8)
	@Required(property = "applyDVFS", elements = { "TRUE" })
	@Constant(namespace = PredictabilityEvaluatorModule.class, value = "dvfsGranularity")
	public DvfsGranularity dvfsGranularity = DvfsGranularity.PER_TASK;
	
	@Override
	protected void config() {
		// The flag is static and shared with the other evaluator modules, so its value at
		// configuration time decides the binding for all of them together.
		if(InvasicSpecificationModule.requirementBasedExploration)
			bindEvaluator(PredictabilityEvaluator.class);
		else
			bindEvaluator(evaluators.concrete.PredictabilityEvaluator.class);
	}

	//------------------------------------
	//---------- Property-Accessors ------
	//------------------------------------
	public boolean isUseMakespanAsConstraint() {
		return useMakespanAsConstraint;
	}
	public void setUseMakespanAsConstraint(boolean useMakespanAsConstraint) {
		this.useMakespanAsConstraint = useMakespanAsConstraint;
	}

	public boolean isUseThroughputAsConstraint() {
		return useThroughputAsConstraint;
	}
	public void setUseThroughputAsConstraint(boolean useThroughputAsConstraint) {
		this.useThroughputAsConstraint = useThroughputAsConstraint;
	}
	

	public String getThroughputObjectiveName() {
		return throughputObjectiveName;
	}

	public void setThroughputObjectiveName(String throughputObjectiveName) {
		this.throughputObjectiveName = throughputObjectiveName;
	}

	public String getMakespanObjectiveName() {
		return makespanObjectiveName;
	}

	public void setMakespanObjectiveName(String makespanObjectiveName) {
		this.makespanObjectiveName = makespanObjectiveName;
	}

	/**
	 * The parameter name differs from the field, but this sets evaluateMakeSpan.
	 */
	public void setEvaluateMakeSpan(boolean makeSpan) {
		this.evaluateMakeSpan = makeSpan;
	}

	public void setEvaluateThroughput(boolean throughput) {
		this.evaluateThroughput = throughput;
	}

	public boolean isEvaluateMakeSpan() {
		return evaluateMakeSpan;
	}

	public boolean isEvaluateThroughput() {
		return evaluateThroughput;
	}
	
	public boolean isApplyDVFS() {
		return applyDVFS;
	}

	public void setApplyDVFS(boolean applyDVFS) {
		this.applyDVFS = applyDVFS;
	}

	public DvfsGranularity getDvfsGranularity() {
		return dvfsGranularity;
	}

	public void setDvfsGranularity(DvfsGranularity dvfsGranularity) {
		this.dvfsGranularity = dvfsGranularity;
	}

	/**
	 * Makespan is minimized and throughput maximized. For example, true, "makeSpan", false,
	 * "throughput" yields one MIN objective named makeSpan, and two false switches yield an empty
	 * set.
	 */
	public static Set<Objective> createOwnObjectives(boolean evaluateMakeSpan, String makespanObjectiveName, boolean evaluateThroughput, String throughputObjectiveName) {
		Set<Objective> objs = new HashSet<>();
		if (evaluateMakeSpan)
			objs.add(new Objective(makespanObjectiveName, Objective.Sign.MIN));
		if (evaluateThroughput)
			objs.add(new Objective(throughputObjectiveName, Objective.Sign.MAX));
		return objs;
	}

}
