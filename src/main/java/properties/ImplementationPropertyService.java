/*
 * Stores and reads attributes on OpenDSE Specification objects: a feasibility flag and a
 * utilization level on implementations, and a map from utilized-core counts to
 * CoreUtilizationClass lists on the top-level specification. An implementation is told apart from
 * its specification by a non-null parent, and getSpecification climbs one parent step so profile
 * lookups made with an implementation read the specification's map. The safe power density lookups
 * pick a core-count key from that map, and the getSafePower overloads multiply the chosen density
 * by the processor's area. The profile must be set on the specification before any density or
 * power call, or those calls throw.
 */
package properties;

import io.CoreUtilizationClass;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.properties.AbstractPropertyService;

/**
 * Contains static methods to set and get attributes of the implementation
 */
public class ImplementationPropertyService extends AbstractPropertyService {

	private ImplementationPropertyService() {
	}

	public enum ImplementationAttributes {

		Feasible("feasible"), UtilizationLevel("utilization level"), SafePowerDensityProfile(
				"safe power density profile");
		private String xmlString;

		ImplementationAttributes(String xmlString) {
			this.xmlString = xmlString;
		}

		public String getXmlString() {
			return xmlString;
		}

	}

	/**
	 * Looks only at the first architecture vertex and treats a null parent as proof that the
	 * object is a specification rather than an implementation; an empty architecture makes next()
	 * throw NoSuchElementException.
	 */
	protected static void checkImplementation(Specification implementation) {
		if (implementation.getArchitecture().getVertices().iterator().next()
				.getParent() == null)
			throw new IllegalArgumentException(
					"attempt to set the specification as infeasible");
	}

	/**
	 * Climbs exactly one level: an object without a parent is returned as is, anything else yields
	 * its direct parent.
	 */
	public static Specification getSpecification(Specification implementation) {
		return implementation.getParent() == null ? implementation
				: implementation.getParent();
	}

	public static int getUtilizationLevel(Specification implementation) {
		if (isUtilizationLevelSet(implementation))
			return (int) implementation
					.getAttribute(ImplementationAttributes.UtilizationLevel.xmlString);
		else
			throw new IllegalArgumentException(
					"Utilization level not set for the implementation");
	}

	/**
	 * Sets the utilization level of the implementation, which must lie in the
	 * range [0,100]
	 * 
	 * @param implementation
	 * @param utilizationLevel
	 */
	public static void setUtilizationLevel(Specification implementation,
			int utilizationLevel) {
		checkImplementation(implementation);
		// The range is inclusive, so 0 and 100 are stored while -1 and 101 are rejected.
		if (utilizationLevel < 0 || utilizationLevel > 100)
			throw new IllegalArgumentException("invalid utilization level of "
					+ utilizationLevel + " (out of range [0,100]).");
		else
			implementation.setAttribute(
					ImplementationAttributes.UtilizationLevel.xmlString,
					utilizationLevel);
	}

	/**
	 * if no utilization level is set, the method returns false.
	 * 
	 * @param implementation
	 * @return
	 */
	public static boolean isUtilizationLevelSet(Specification implementation) {
		return implementation.getAttributeNames().contains(
				ImplementationAttributes.UtilizationLevel.xmlString);
	}

	public static void setFeasible(Specification implementation,
			boolean feasible) {
		checkImplementation(implementation);
		implementation.setAttribute(
				ImplementationAttributes.Feasible.xmlString, feasible);
	}

	/**
	 * if no attribute named "feasible" exist, the implementation is considered
	 * feasible
	 * 
	 * @param implementation
	 */
	public static boolean isFeasible(Specification implementation) {
		checkImplementation(implementation);
		// An absent flag counts as feasible, so isFeasible returns false only after an explicit
		// setFeasible(false).
		if (!implementation.getAttributes().containsKey(
				ImplementationAttributes.Feasible.xmlString))
			return true;
		return (boolean) implementation
				.getAttribute(ImplementationAttributes.Feasible.xmlString);
	}

	public static void setSafePowerDensityProfile(
			Specification specification,
			Map<Integer, List<CoreUtilizationClass>> numUtilizedCores_utilizationClassList_map) {
		// The profile may only be stored on a parentless specification; readers go through
		// getSpecification, so an implementation sees the same map.
		if (specification.getParent() != null)
			throw new IllegalArgumentException(
					"attempt to set thermal profiles for an implementation");
		specification
				.setAttribute(
						ImplementationAttributes.SafePowerDensityProfile.xmlString,
						numUtilizedCores_utilizationClassList_map);
	}

	@SuppressWarnings("unchecked")
	public static Map<Integer, List<CoreUtilizationClass>> getSafePowerDensityProfile(
			Specification specification) {
		Specification spec = getSpecification(specification);
		// An absent attribute comes back null and fails requireNonNull, and a value that is not a
		// Map fails the cast; both surface as the same IllegalArgumentException.
		try {
			return Objects.requireNonNull((Map<Integer, List<CoreUtilizationClass>>) spec
					.getAttribute(ImplementationAttributes.SafePowerDensityProfile.xmlString));
		} catch (Exception exc) {
			throw new IllegalArgumentException(
					"safe power modes map not set for the specification");
		}
	}

	public static double getSafePowerDensity(Specification specification,
			int utilizedCores) {
		Map<Integer, List<CoreUtilizationClass>> powerModes = getSafePowerDensityProfile(specification);
		// Uses the exact key when present, otherwise the smallest key not below utilizedCores;
		// with keys {2, 4, 8} and 3 cores the key is 4. If no key reaches utilizedCores, the
		// lookup uses Integer.MAX_VALUE as the key.
		int fittingCoreCount = 0;
		if (powerModes.containsKey(utilizedCores))
			fittingCoreCount = utilizedCores;
		else {
			fittingCoreCount = Integer.MAX_VALUE;
			for (Integer coreCount : powerModes.keySet())
				if (coreCount >= utilizedCores)
					fittingCoreCount = Math.min(coreCount, fittingCoreCount);
		}
		// Only the first class in the chosen list supplies the density, whatever processor types
		// it describes.
		return powerModes.get(fittingCoreCount).get(0).getSafePowerDensity();
	}

	public static double getSafePowerDensity(
			Specification specification,
			Map<ProcessorInvasicPropertyService.ProcessorTypes, Integer> procType_utilizedCores_map) {
		// find the total utilized cores
		int utilizedCores = 0;
		// The total across all processor types selects the core-count key, with the same
		// exact-or-next-larger rule as the int overload.
		for (Integer i : procType_utilizedCores_map.values())
			utilizedCores += i;
		// find the closest number of cores in the power modes mapping
		Map<Integer, List<CoreUtilizationClass>> powerModes = getSafePowerDensityProfile(specification);
		int fittingCoreCount = 0;
		if (powerModes.containsKey(utilizedCores))
			fittingCoreCount = utilizedCores;
		else {
			fittingCoreCount = Integer.MAX_VALUE;
			for (Integer coreCount : powerModes.keySet())
				if (coreCount >= utilizedCores)
					fittingCoreCount = Math.min(coreCount, fittingCoreCount);
		}
		
		// find if there exists a fitting power mode in the utilization classes
		// map
		CoreUtilizationClass bestFittingClass = null;
		// A missing key gives an empty loop and ends in the exception below. A class fits when,
		// for each processor type it lists, its count is at least the requested count; requested
		// types it does not list are not checked. Of the fitting classes the highest density wins,
		// and ties keep the earlier one. Example: request {A:2, B:1} totals 3 and picks key 4;
		// class {A:3, B:1} at 1.5 fits, class {A:1, B:3} at 2.0 fails on A, so 1.5 is returned.
		for (CoreUtilizationClass utilClass : powerModes.getOrDefault(fittingCoreCount, Collections.emptyList())) {
			boolean fitting = true;
			for (Map.Entry<ProcessorInvasicPropertyService.ProcessorTypes, Integer> entry : utilClass.getProcType_utilizedCores_map().entrySet()) {
				if (entry.getValue() < procType_utilizedCores_map.getOrDefault(entry.getKey(), 0)) {
					fitting = false;
					break;
				}
			}
			if (fitting) {
				if (bestFittingClass == null)
					bestFittingClass = utilClass;
				else {
					if (utilClass.getSafePowerDensity() > bestFittingClass.getSafePowerDensity() )
						bestFittingClass = utilClass;
				}
			}
		}
		if (bestFittingClass == null)
			throw new IllegalArgumentException(
					"could not find a fitting utilization class with "
							+ fittingCoreCount + " active cores that matches the utilization scenario of " +
							procType_utilizedCores_map.toString());
		return bestFittingClass.getSafePowerDensity();
	}

	public static double getSafePower(Specification specification, Resource res,
			int utilizedCores) {
		if (!ResourceInvasicPropertyService.isProcessor(res))
			throw new IllegalArgumentException("Resource " + res.getId()
					+ " is not a processor.");
		// Membership is checked in the architecture of the object passed in, which for an
		// implementation is the implementation's own architecture.
		if (!specification.getArchitecture().containsVertex(res))
			throw new IllegalArgumentException("Processor " + res.getId()
					+ " is not part of the architecture.");
		double safePowerDensity = getSafePowerDensity(specification, utilizedCores);
		return ProcessorInvasicPropertyService.getArea(res) * safePowerDensity;
	}

	public static double getSafePower(Specification specification,
			Resource res,
			Map<ProcessorInvasicPropertyService.ProcessorTypes, Integer> procType_utilizedCores_map) {
		if (!ResourceInvasicPropertyService.isProcessor(res))
			throw new IllegalArgumentException("Resource " + res.getId()
					+ " is not a processor.");
		if (!specification.getArchitecture().containsVertex(res))
			throw new IllegalArgumentException("Processor " + res.getId()
					+ " is not part of the architecture.");
		double safePowerDensity = getSafePowerDensity(specification, procType_utilizedCores_map);
		return ProcessorInvasicPropertyService.getArea(res) * safePowerDensity;
	}

	public static double getSafePower(Specification specification, Resource res,
			double utilizationRate) {
		if (!ResourceInvasicPropertyService.isProcessor(res))
			throw new IllegalArgumentException("Resource " + res.getId()
					+ " is not a processor.");
		if (!specification.getArchitecture().containsVertex(res))
			throw new IllegalArgumentException("Processor " + res.getId()
					+ " is not part of the architecture.");
		if (utilizationRate < 0 || utilizationRate > 1)
			throw new IllegalArgumentException("Utilization rate "
					+ utilizationRate
					+ " is not in the acceptable range of "
					+ "[0,1].");
		else {
			// The processor count comes from the specification's architecture, so the rate is
			// measured against every processor, not only the ones in the implementation.
			int totalNumProc = ArchitectureInvasicPropertyService
					.getNumProcessors(getSpecification(specification)
							.getArchitecture());
			// Partial cores round up: rate 0.3 with 8 processors gives 2.4, hence 3 cores; rate 0
			// gives 0 cores.
			int utilizedCores = (int) Math.ceil(utilizationRate
					* totalNumProc);
			double safePowerDensity = getSafePowerDensity(specification, utilizedCores);
			return ProcessorInvasicPropertyService.getArea(res)
					* safePowerDensity;
		}
	}
}
