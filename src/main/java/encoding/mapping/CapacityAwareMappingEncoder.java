package encoding.mapping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.opendse.encoding.mapping.MappingConstraintGeneratorDesigner;
import net.sf.opendse.encoding.variables.M;
import net.sf.opendse.encoding.variables.T;
import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Task;

import org.opt4j.satdecoding.Constraint;

import properties.MappingInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;

/*
 * This class is a special mapping encoder that creates constraints on mappings in order to constrain 
 * problem in which the sum of minimal resource requirements of the tasks exceeds the capacity 
 * of their mapped resource.
 */

public class CapacityAwareMappingEncoder extends MappingConstraintGeneratorDesigner{

	/* 
	 * Calls the default mapping encoder to create the default constraints and then adds some constraints 
	 * related to capacity of the architectural resources. 
	 */
	@Override
	public Set<Constraint> toConstraints(Set<T> processVariables, Mappings<Task,Resource> mappings){
		// The default designer constraints come first; the capacity constraints are only added to
		// that set.
		Set<Constraint> result = super.toConstraints(processVariables, mappings);
		
		Map<Resource,Set<Mapping<Task,Resource>>> res2TaskMap = sortMappings(mappings);
		/*
		 *  create capacity constraints for each resource
		 */
		for(Entry<Resource, Set<Mapping<Task, Resource>>> entry : res2TaskMap.entrySet()){
			// Only resources that are the target of at least one mapping get a capacity
			// constraint.
			result.add(generateCapacityConstraint(entry.getKey(), entry.getValue()));
		}
		
		return result;
	}
	
	/**
	 * The required slots of the active mappings must not exceed the resource's slot count, e.g.
	 * with 4 slots, tasks needing 2 and 3 allow either mapping but not both.
	 */
	protected Constraint generateCapacityConstraint(Resource res, Set<Mapping<Task,Resource>> mappings){
		int availableCapacity = ProcessorInvasicPropertyService.getMaximumNumOfSlots(res);
		Constraint result = new Constraint(Constraint.Operator.LE, availableCapacity);
		for(Mapping<Task,Resource> mapping : mappings){
			M mVar = Variables.varM(mapping);
			int requiredCapacity = MappingInvasicPropertyService.getMinimumNumSIslots(mapping);
			result.add(requiredCapacity,Variables.p(mVar));
		}
		return result;
	}
	
	protected Map<Resource,Set<Mapping<Task,Resource>>> sortMappings(Mappings<Task,Resource> mappings){
		// Groups mappings by target resource; each mapping lands in exactly one set, and iteration
		// order is unspecified.
		Map<Resource,Set<Mapping<Task,Resource>>> result = new HashMap<Resource, Set<Mapping<Task,Resource>>>();
		
		for(Mapping<Task,Resource> m : mappings){
			Resource target = m.getTarget();
			if(!result.containsKey(target)){
				result.put(target, new HashSet<Mapping<Task,Resource>>());
			}
			result.get(target).add(m);
		}
		
		return result;
	}
}
