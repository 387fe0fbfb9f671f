package encoding.isolation_schemes;

import com.google.inject.Inject;

import encoding.variables.TileAloc;
import encoding.variables.TileExplore;
import encoding.variables.VariablesInvasic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.opendse.encoding.AllocationEncoding;
import net.sf.opendse.encoding.constraints.Constraints;
import net.sf.opendse.encoding.variables.AndVariable;
import net.sf.opendse.encoding.variables.CLRR;
import net.sf.opendse.encoding.variables.CR;
import net.sf.opendse.encoding.variables.L;
import net.sf.opendse.encoding.variables.M;
import net.sf.opendse.encoding.variables.MappingVariable;
import net.sf.opendse.encoding.variables.R;
import net.sf.opendse.encoding.variables.RoutingVariable;
import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.encoding.variables.Variables;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

import org.opt4j.core.start.Constant;
import org.opt4j.satdecoding.Constraint;

import properties.ResourceInvasicPropertyService;

/**
 * 
 * Enforces that if a tile is not allocated, then no computation resources can
 * be allocated. Does not enforce other restrictions such as DPM or bandwidth
 * restrictions.
 * 
 * 
 *
 */
public class AllocationEncodingTileUtilization implements AllocationEncoding {

	/**
	 * When false, a tile is active exactly through its tile allocation variable. When true, it is
	 * active through the AND of its allocation and explore variables.
	 */
	protected final boolean exploreTileReservation;

	/**
	 * Keeps one AND variable per tile id, so its defining constraints are generated only once even
	 * though every processor and link of the tile asks for it.
	 */
	protected final Map<String, AndVariable> andVariableCache;

	/**
	 * 
	 * Default constructor
	 * 
	 * @param exploreTileReservation
	 *            flag enabling/disabling tile reservation
	 */
	@Inject
	public AllocationEncodingTileUtilization(
			@Constant(namespace = AllocationEncodingTileUtilization.class, value = "exploreTileReservation") boolean exploreTileReservation) {
		this.exploreTileReservation = exploreTileReservation;
		this.andVariableCache = new HashMap<String, AndVariable>();
	}

	/**
	 * The result set is passed into the allocation and link steps so that constraints defining AND
	 * variables are collected in the same set.
	 */
	public Set<Constraint> toConstraints(Set<MappingVariable> mappingVariables, Set<RoutingVariable> routingVariables,
			Architecture<Resource, Link> architecture) {
		Set<Constraint> result = new HashSet<Constraint>();
		// sort the resources by tile IDs
		Map<String, Set<Resource>> tileId2resources = sortResources(architecture);

		// generate mapping requirements
		for (String tileId : tileId2resources.keySet()) {
			result.addAll(generateResourceTileConstraints(tileId, tileId2resources.get(tileId), mappingVariables));
		}

		// generate the resource allocation constraints
		for (Resource res : architecture) {
			Set<Variable> allocatingVariables = getAllocatingVariables(res, mappingVariables, routingVariables,
					tileId2resources, result);
			result.addAll(generateAllocationConstraints(allocatingVariables, res));
		}

		// generate the link constraints
		for (Link l : architecture.getEdges()) {
			result.addAll(generateLinkConstraints(l, routingVariables, architecture, result));
		}
		return result;
	}

	/**
	 * 
	 * Generates allocation constraints
	 * 
	 * @param allocatingVariables
	 *            allocating variables
	 * @param res
	 *            resource to be allocated
	 * @return constraints
	 */
	protected Set<Constraint> generateAllocationConstraints(Set<Variable> allocatingVariables, Resource res) {
		// Every allocating variable implies R. The minimal requirement constraint then ties R back
		// to that set of allocating variables.
		R allocationVar = Variables.varR(res);
		Set<Constraint> result = new HashSet<Constraint>();
		for (Variable var : allocatingVariables) {
			result.add(Constraints.generatePositiveImplication(var, allocationVar));
		}
		result.add(Constraints.generateMinimalRequirementConstraint(allocatingVariables, allocationVar));
		return result;
	}

	/**
	 * 
	 * Returns a tile activation variable with respect to the individual processor
	 * allocation variables. If tile reservation is not enabled, then a direct tile
	 * activation variable per tile is returned. Otherwise, if tile reservation is
	 * enabled, then the tile activation variable is linked with associated context
	 * explorativity variables, e.g.
	 * 
	 * <pre>
	 * tile explore and tile aloc -> tile activation
	 * </pre>
	 * 
	 * which allows the a/de-allocation of associated context.
	 * 
	 * @param tileId
	 *            tile id
	 * @return resulting tile activation variable
	 */
	protected Variable getTileActivationVariable(String tileId, Set<Constraint> currentConstraints) {
		// Without reservation exploration, no AND variable is built and the cache is not used.
		if (!exploreTileReservation) {
			return VariablesInvasic.getTileAlocVar(tileId);
		}
		if (andVariableCache.containsKey(tileId)) {
			return andVariableCache.get(tileId);
		}
		TileAloc aloc = VariablesInvasic.getTileAlocVar(tileId);
		TileExplore explore = VariablesInvasic.getTileExploreVar(tileId);
		Set<Variable> args = new HashSet<Variable>();
		args.add(aloc);
		args.add(explore);
		// Adds the constraints defining the AND of allocation and explore to currentConstraints.
		AndVariable result = Constraints.generateAndVariable(args, currentConstraints);
		andVariableCache.put(tileId, result);
		return result;
	}

	/**
	 * 
	 * Generates the allocating variables for a resource, e.g. mapping variables and
	 * routing variables of the resource and, for processors, the tile activation
	 * variable.
	 * 
	 * @param res
	 *            resource
	 * @param mappingVars
	 *            mapping variables
	 * @param routingVars
	 *            routing variables
	 * @return allocating variables
	 */
	protected Set<Variable> getAllocatingVariables(Resource res, Set<MappingVariable> mappingVars,
			Set<RoutingVariable> routingVars, Map<String, Set<Resource>> tileId2Resources, Set<Constraint> constraints) {
		Set<Variable> result = new HashSet<Variable>();
		// internal mapping
		for (MappingVariable mappingVar : mappingVars) {
			if (mappingVar instanceof M) {
				M mVar = (M) mappingVar;
				if (mVar.getMapping().getTarget().equals(res)) {
					result.add(mVar);
				}
			}
		}

		// routing variables
		for (RoutingVariable routingVar : routingVars) {
			if (routingVar instanceof CR) {
				CR crVar = (CR) routingVar;
				if (crVar.getResource().equals(res)) {
					result.add(crVar);
				}
			}
		}

		// Only processors depend on tile activation. Other resources use just their mapping and
		// routing variables.
		if (ResourceInvasicPropertyService.isProcessor(res)) {
			// determine associated tile
			String tileId = null;
			// If no tile group contains the resource, tileId stays null.
			for (String id : tileId2Resources.keySet()) {
				if (tileId2Resources.get(id).contains(res)) {
					tileId = id;
					break;
				}
			}
			Variable tileAllocatingVariable = getTileActivationVariable(tileId, constraints);
			result.add(tileAllocatingVariable);
			return result;
		}
		return result;
	}

	/**
	 * 
	 * Method sorts resources according to tile IDs
	 * 
	 * @param arch
	 *            architecture
	 * @return hashmap with IDs and resources
	 */
	protected Map<String, Set<Resource>> sortResources(Architecture<Resource, Link> arch) {
		// Routers are left out; every other resource is grouped under its router id, which serves
		// as the tile id.
		Map<String, Set<Resource>> result = new HashMap<String, Set<Resource>>();
		for (Resource res : arch) {
			if (ResourceInvasicPropertyService.isRouter(res)) {
				continue;
			}
			String tileId = ResourceInvasicPropertyService.getRouterId(res);
			if (!result.containsKey(tileId)) {
				result.put(tileId, new HashSet<Resource>());
			}
			result.get(tileId).add(res);
		}
		return result;
	}

	/**
	 * Method generates the L variable and link restrictions
	 * 
	 * @param l
	 *            link
	 * @param routingVariables
	 *            routing variables
	 * @param arch
	 *            architecture
	 * @param constraints
	 *            current constraints
	 * @return resulting constraints
	 */
	protected Set<Constraint> generateLinkConstraints(Link l, Set<RoutingVariable> routingVariables,
			Architecture<Resource, Link> arch, Set<Constraint> constraints) {
		Set<Constraint> result = new HashSet<Constraint>();
		Set<Variable> relevantVariables = new HashSet<Variable>();
		for (RoutingVariable routingVar : routingVariables) {
			if (routingVar instanceof CLRR) {
				CLRR clrrVar = (CLRR) routingVar;
				if (clrrVar.getLink().equals(l)) {
					relevantVariables.add(clrrVar);
				}
			}
		}
		// check whatever related resources are memories or processing resources
		String tileId = null;
		// If both endpoints are processors or memories, the second endpoint's tile is used.
		Resource first = arch.getEndpoints(l).getFirst();
		Resource second = arch.getEndpoints(l).getSecond();
		if (ResourceInvasicPropertyService.isProcessor(first) || ResourceInvasicPropertyService.isMemory(first)) {
			tileId = ResourceInvasicPropertyService.getRouterId(first);
		}
		if (ResourceInvasicPropertyService.isProcessor(second) || ResourceInvasicPropertyService.isMemory(second)) {
			tileId = ResourceInvasicPropertyService.getRouterId(second);
		}
		// Links that touch a tile's processor or memory also depend on that tile's activation
		// variable.
		if (tileId != null) {
			// add tile var
			relevantVariables.add(getTileActivationVariable(tileId, constraints));
		}
		L linkAllocation = Variables.varL(l);
		// The link variable is defined from the collected CLRR variables and, where present, the
		// tile activation variable.
		result.addAll(Constraints.generateOrConstraints(relevantVariables, linkAllocation));
		return result;
	}

	/**
	 * 
	 * Generates constraints between the resources that belong to the tile and the
	 * TA (tile allocation) variable.
	 * 
	 * @param tileId
	 *            tileId
	 * @param tileResources
	 *            resources
	 * @param mappingVariables
	 *            mapping variables of the system
	 * @return set of tile restricting constraints
	 */
	protected Set<Constraint> generateResourceTileConstraints(String tileId, Set<Resource> tileResources,
			Set<MappingVariable> mappingVariables) {
		// Each resource of the tile implies the tile allocation variable. The mapping constraint
		// below ties the tile allocation variable to the mappings onto the tile's resources.
		TileAloc tileAlocVar = VariablesInvasic.getTileAlocVar(tileId);
		Set<Constraint> result = new HashSet<Constraint>();
		for (Resource res : tileResources) {
			result.addAll(generateAllocationEnforcement(res, tileAlocVar));
		}
		result.add(generateNegativeConstraint(tileResources, mappingVariables, tileAlocVar));
		return result;
	}

	/**
	 * 
	 * IF THE TA VARIABLE IS UNALLOCATED, EXCLUDE ALL PROCESS MAPPINGS FROM THE TILE
	 * 
	 * @param resources
	 *            resources that belong to the tile
	 * @param mappingVariables
	 *            mapping variables of the system
	 * @param tileAlocVar
	 *            tile allocation variable
	 * @return the constraint
	 */
	protected Constraint generateNegativeConstraint(Set<Resource> resources, Set<MappingVariable> mappingVariables,
			TileAloc tileAlocVar) {
		// Only task-to-resource mappings whose target lies in this tile are counted. Routing
		// variables play no part here.
		Set<M> relevantMappings = new HashSet<M>();
		for (MappingVariable mappingVar : mappingVariables) {
			if (mappingVar instanceof M) {
				M mVar = (M) mappingVar;
				if (resources.contains(mVar.getMapping().getTarget())) {
					relevantMappings.add(mVar);
				}
			}
		}
		return Constraints.generateMinimalRequirementConstraint(relevantMappings, tileAlocVar);
	}

	/**
	 * 
	 * Generates allocation enforcement such as
	 * 
	 * <pre>
	 * res -> TA
	 * </pre>
	 * 
	 * , e.g a used resource requires a tile allocation
	 * 
	 * @param res
	 *            resource
	 * @param tileAlocVar
	 *            tile allocation variable
	 * @return enforcing constraints
	 */
	protected Set<Constraint> generateAllocationEnforcement(Resource res, TileAloc tileAlocVar) {
		R rVar = Variables.varR(res);
		Set<Constraint> result = new HashSet<Constraint>();
		result.add(Constraints.generatePositiveImplication(rVar, tileAlocVar));
		return result;
	}

}
