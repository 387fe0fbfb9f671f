package io;

import java.util.Map;
import java.util.Objects;

import properties.ProcessorInvasicPropertyService.ProcessorTypes;

/**Represents a certain usage of processors and a
 * certain safe power density. This is used as map-key
 * for saving and looking up coordinates at which
 * a certain island clustering can be fit.
 */
public class CoreUtilizationClass {

	
	/**
	 * Map with keys for the types of processor and
	 * values for the number of cores of that type
	 * that are used
	 */
	Map<ProcessorTypes, Integer> procType_utilizedCores_map;
	
	/**
	 * Upper limit to the power density inside islands
	 */
	double safePowerDensity;

	

	/**
	 * Create UtilizationClass with given map between processor types
	 * and number of utilized cores and a safe upper limit of power density.
	 * 
	 * @param procType_utilizedCores_map
	 * @param safePowerDensity
	 */
	CoreUtilizationClass(Map<ProcessorTypes, Integer> procType_utilizedCores_map, double safePowerDensity) {
		// The map is stored as given, not copied; changing it later changes equality and hash of a
		// key already in use.
		this.procType_utilizedCores_map = procType_utilizedCores_map;
		this.safePowerDensity=safePowerDensity;
	}

	/**
	 * Overrides Object.equals. Two UtilizationClass-objects are equal, 
	 * if they represent the same processor utilization and the same
	 * safe power density.
	 * 
	 * @param other object to compare to
	 */
	@Override
	public boolean equals(Object other) {
		// Exact class match, so subclasses never compare equal to this class.
		if (other == null || !other.getClass().equals(CoreUtilizationClass.class)) {
			return false;
		} else {
			// Densities are compared with ==, so values differing only by rounding make different
			// keys.
			return procType_utilizedCores_map.equals(((CoreUtilizationClass) other).getProcType_utilizedCores_map())
					&& ((CoreUtilizationClass) other).getSafePowerDensity() == safePowerDensity;
		}
	}

	/**
	 * Consistent with {@link #equals(Object)}, so that instances work as map keys.
	 */
	@Override
	public int hashCode() {
		// Only the map is hashed; keys differing in density alone share a bucket, which stays
		// consistent with equals.
		return Objects.hashCode(procType_utilizedCores_map);
	}

	/**
	 * @return the procType_utilizedCores_map
	 */
	public Map<ProcessorTypes, Integer> getProcType_utilizedCores_map()
	{
		return procType_utilizedCores_map;
	}

	/**
	 * @return the safePowerDensity
	 */
	public double getSafePowerDensity()
	{
		return safePowerDensity;
	}
	
	/**
	 * Sums the core counts over all processor types, e.g. {MOTOROLA=4, POWER_PC=2} gives 6; an
	 * empty map gives 0.
	 */
	public int getNumUtilizedCores() {
		int count=0;
		for(Integer val: procType_utilizedCores_map.values()) {
			count+=val;
		}
		return count;
	}
	
	/**
	 * Shows only the density, so keys with different utilizations print alike.
	 */
	public String toString() {
		return Double.toString(safePowerDensity);
	}

}
