/*
 * Builds the requirement constraints for the SAT-based decoding from the injected specification.
 * The injected encoding type picks either the edge-based or the cluster-based variant of three
 * encoders: task clustering, cluster-to-processor-type binding and neighbor count. The hop
 * distance and service level encoders are added in both cases. Their bounds come from the
 * architecture: the NoC width and height, the NoC link maximum service level, and the number of
 * processors on a bus. Every encoder's output is merged into one set that is returned.
 */
package encoding;

import com.google.inject.Inject;

import encoding.requirementBased.ClusterToProcessorTypeBindingEncoder;
import encoding.requirementBased.ClusterToProcessorTypeBindingEncoderClusterBased;
import encoding.requirementBased.ClusterToProcessorTypeBindingEncoderEdgeBased;
import encoding.requirementBased.HopDistanceEncoder;
import encoding.requirementBased.NeighborCountEncoder;
import encoding.requirementBased.NeighborCountEncoderClusterBased;
import encoding.requirementBased.NeighborCountEncoderEdgeBased;
import encoding.requirementBased.ServiceLevelEncoder;
import encoding.requirementBased.TaskClusteringEncoder;
import encoding.requirementBased.TaskClusteringEncoderClusterBased;
import encoding.requirementBased.TaskClusteringEncoderEdgeBased;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.model.Specification;
import net.sf.opendse.optimization.SpecificationWrapper;
import net.sf.opendse.optimization.encoding.ImplementationEncoding;

import org.opt4j.core.start.Constant;
import org.opt4j.satdecoding.Constraint;

import properties.ArchitectureInvasicPropertyService;

import utilities.ArchitectureUtilities;

/**
 * A wrapper encoder class whose purpose is to create and initialize encoders responsible
 * for requirement handling.
 */
public class RequirementEncoding implements ImplementationEncoding{

	/**
	 * Read once at construction; each call to toConstraints reads both the application and the
	 * architecture from it.
	 */
	protected final Specification spec;
	/**
	 * Chooses which variant family produces the clustering, binding and neighbor constraints.
	 */
	protected final RequirementEncodingType requirementEncodingType;
	
	public enum RequirementEncodingType {
		edgeBased, clusterBased
	}
	
	
	/**
	 * Guice supplies both arguments; the type comes from an opt4j constant whose namespace is this
	 * class.
	 */
	@Inject
	public RequirementEncoding(SpecificationWrapper specWrapper, 
						@Constant(value="requirementEncodingType", namespace=RequirementEncoding.class) RequirementEncodingType requirementEncodingType) {
		this.spec = specWrapper.getSpecification();
		this.requirementEncodingType = requirementEncodingType;
	}

	@Override
	public Collection<Constraint> toConstraints() {
		// Longest shortest path in a width by height mesh, between opposite corners. For example,
		// a 4x4 NoC gives 4 + 4 - 2 = 6 hops.
		int maxHop = ArchitectureUtilities.getNocWidth(spec.getArchitecture()) + ArchitectureUtilities.getNocHeight(spec.getArchitecture()) - 2; 
		int maxSL = ArchitectureInvasicPropertyService.getNoclinkMaxServiceLevel(spec.getArchitecture());
		
		TaskClusteringEncoder clusterEncoder_clusterBased = new TaskClusteringEncoderClusterBased(spec.getApplication());
		TaskClusteringEncoder clusterEncoder_edgeBased = new TaskClusteringEncoderEdgeBased(spec.getApplication());
		ClusterToProcessorTypeBindingEncoder bindingRequirementEncoder_clusterBased = new ClusterToProcessorTypeBindingEncoderClusterBased();
		ClusterToProcessorTypeBindingEncoder bindingRequirementEncoder_edgeBased = new ClusterToProcessorTypeBindingEncoderEdgeBased();
		NeighborCountEncoder neighborEncoder_clusterBased = new NeighborCountEncoderClusterBased();
		NeighborCountEncoder neighborEncoder_edgeBased = new NeighborCountEncoderEdgeBased();
		HopDistanceEncoder hopEncoder = new HopDistanceEncoder();
		ServiceLevelEncoder serviceLevelEncoder = new ServiceLevelEncoder();
		
		// Processors per tile; tileSize - 1 counts every other core on the same tile. For example,
		// 4 processors allow up to 3 neighbors.
		int tileSize = ArchitectureInvasicPropertyService.getNumProcessorsOnBus(spec.getArchitecture());
		
		Set<Constraint> result = new HashSet<Constraint>();
		// Any value other than edgeBased takes the cluster-based branch.
		if (requirementEncodingType.equals(RequirementEncodingType.edgeBased)) {
			result.addAll(clusterEncoder_edgeBased.toConstraints());
			result.addAll(bindingRequirementEncoder_edgeBased.toConstraints(spec.getApplication()));
			// The same limit, tileSize - 1, is passed for both bound arguments.
			result.addAll(neighborEncoder_edgeBased.toConstraints(spec.getApplication(), tileSize - 1, tileSize - 1));
		}
		else {
			result.addAll(clusterEncoder_clusterBased.toConstraints());
			result.addAll(bindingRequirementEncoder_clusterBased.toConstraints(spec.getApplication()));
			result.addAll(neighborEncoder_clusterBased.toConstraints(spec.getApplication(), tileSize - 1, tileSize - 1));
		}
		
		// Added regardless of the encoding type, since these two encoders have no variants.
		result.addAll(hopEncoder.toConstraints(spec.getApplication(), maxHop));
		result.addAll(serviceLevelEncoder.toConstraints(spec.getApplication(), maxSL));

		return result;
	}
	
	
}
