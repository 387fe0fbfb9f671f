package exploration;

import com.google.inject.Inject;

import encoding.variables.TileAloc;
import encoding.variables.TileExplore;
import encoding.variables.VariablesInvasic;

import interpreter.InterpreterXY;

import net.sf.opendse.encoding.ImplementationEncodingModular;
import net.sf.opendse.encoding.interpreter.SpecificationPostProcessor;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.optimization.SpecificationWrapper;
import net.sf.opendse.optimization.constraints.SpecificationConstraints;

import org.opt4j.satdecoding.Model;

import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;

/**
 * Interprets the encodings variables, for extension of the {@link InterpreterXY}.
 * Fetches variables necessary for concept, and link those to the representation of variables of the {@link ProcessorInvasicPropertyService} corresponding to the model.
 *
 */
public class InterpreterTileExploration extends InterpreterXY {

	
	@Inject
	public InterpreterTileExploration(SpecificationPostProcessor postProcessor,
			ImplementationEncodingModular implementationEncoding,
			SpecificationConstraints specificationConstraints, SpecificationWrapper wrapper) {
		super(postProcessor, implementationEncoding, specificationConstraints, wrapper);
	}

	/**
	 * Decodes model decoded by {@link InterpreterXY}, further include Tile Isolation scheme specifying variables and stores them in the architecture of the resulting Specification.
	 */
	@Override
	public Specification decodeModel(Specification specification, Model model) {
		
		// Base decoding runs first; the tile attribute is then written onto the returned
		// implementation's architecture.
		Specification impl = super.decodeModel(specification, model);
		
		//for every processor resource
		for(Resource res : impl.getArchitecture()) {
			
			if(ResourceInvasicPropertyService.isProcessor(res)) {
				
				// Processors whose id equals their router id are skipped. For the others the
				// router id serves as the tile id for the variable lookup.
				if(!res.getId().equals(ResourceInvasicPropertyService.getRouterId(res))) {
					
					String tileId = ResourceInvasicPropertyService.getRouterId(res);
					
					TileExplore exploreVar = VariablesInvasic.getTileExploreVar(tileId);
					TileAloc alocVar = VariablesInvasic.getTileAlocVar(tileId);
					
					
					boolean exploreBool = model.get(exploreVar);
					boolean alocBool = model.get(alocVar);
					
					// IsolationTile is true only when both the explore and allocation variables
					// are true in the model.
					res.setAttribute(ProcessorInvasicPropertyService.ProcessorAttributes.IsolationTile.getXmlString(), exploreBool && alocBool);
				}
			}
		}
		
		return impl;
	}
}
