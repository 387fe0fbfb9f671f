package exploration;

import com.google.inject.Inject;

import evaluators.modules.UtilizationLevelEvaluatorModule;

import net.sf.opendse.model.Specification;
import net.sf.opendse.model.parameter.Parameters;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.start.Constant;

import properties.ImplementationPropertyService;

/**
 * Defines an exploration of the utilization level.
 * If a particular utilization level has been explored, it is set.
 *
 */
public class UtilizationLevelExplo {
	
	/**
	 * Parameter label explored range.
	 * @param specWrapper
	 * @param utilizationLevelMin 
	 * @param utilizationLevelMax
	 */
	@Inject
	public UtilizationLevelExplo(SpecificationWrapper specWrapper
			, @Constant(value = "minUtilLevel", namespace = UtilizationLevelEvaluatorModule.class) int utilizationLevelMin
			, @Constant(value = "maxUtilLevel", namespace = UtilizationLevelEvaluatorModule.class) int utilizationLevelMax) {

		// Constructed for its side effect on the shared specification; the object itself holds
		// nothing.
		Specification spec = specWrapper.getSpecification();
		
		// Parameters.range receives the minimum twice and the maximum once. The explored
		// utilization level is stored on the specification itself, not on a resource.
		spec.setAttribute(ImplementationPropertyService.ImplementationAttributes.UtilizationLevel.getXmlString(), 
				Parameters.range(utilizationLevelMin, utilizationLevelMin, utilizationLevelMax));
	}
}
