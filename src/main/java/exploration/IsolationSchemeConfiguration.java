package exploration;

import com.google.inject.Inject;

import modules.IsolationSchemesModule;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.parameter.Parameters;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.start.Constant;

import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;

/**
 * Does all its work in the constructor and modifies the shared specification's architecture.
 */
public class IsolationSchemeConfiguration {

	/**
	 * Sets the configured isolation scheme for all processors, or, for exploration, makes the isolation core attribute of all processors a parameter to be explored.
	 * @param specWrapper
	 * @param isolationSchemeString name of the configured isolation scheme.
	 */
	@Inject
	public IsolationSchemeConfiguration(SpecificationWrapper specWrapper
			, @Constant(value = "isolationScheme", namespace = IsolationSchemeConfiguration.class) //
			String isolationSchemeString ) {
		
		//translate given string into isolation scheme 
		ProcessorInvasicPropertyService.IsolationScheme scheme = null;
		// The string must match one of the configured scheme XML strings exactly. A null string
		// throws NullPointerException here, and any other value reaches the
		// IllegalArgumentException.
		if(isolationSchemeString.equals(IsolationSchemesModule.ConfiguredScheme.CoreReservation.getXmlString()))
			scheme = ProcessorInvasicPropertyService.IsolationScheme.CoreReservation;
		else if(isolationSchemeString.equals(IsolationSchemesModule.ConfiguredScheme.CoreSharing.getXmlString()))
			scheme = ProcessorInvasicPropertyService.IsolationScheme.CoreSharing;
		else if(isolationSchemeString.equals(IsolationSchemesModule.ConfiguredScheme.TileReservation.getXmlString()))
			scheme = ProcessorInvasicPropertyService.IsolationScheme.TileReservation;
		else if(isolationSchemeString.equals(IsolationSchemesModule.ConfiguredScheme.Exploration.getXmlString())) {

			// Exploration: each processor's IsolationCore attribute becomes a select parameter
			// over true and false, left for the optimizer to choose.
			for (Resource res : specWrapper.getSpecification().getArchitecture()) {
				if(ResourceInvasicPropertyService.isProcessor(res))
					res.setAttribute(ProcessorInvasicPropertyService.ProcessorAttributes.IsolationCore.getXmlString(), Parameters.select(true, true,false));
			}

			// The early return means no isolation scheme is set on processors in exploration mode.
			return;
		}
		else 
			throw new IllegalArgumentException("Given isolation scheme either wrong or not yet implemented");
		
		//For all resources set isolation scheme attribute of architecture
		for (Resource res : specWrapper.getSpecification().getArchitecture()) {
			// Only processors receive the scheme; other resources are left unchanged.
			if(ResourceInvasicPropertyService.isProcessor(res))
				ProcessorInvasicPropertyService.setIsolationScheme(res, scheme);
		}
			
	}
	
}
