package modules;

import net.sf.opendse.optimization.DesignSpaceExplorationModule;

import preprocessing.SpecificationPreprocessorMinimumSlotCounts;

/**
 * This module is responsible for configuring the architecture preprocessing phase.
 *
 */
public class InvasicPreprocessingModule extends DesignSpaceExplorationModule{

	@Override
	protected void config() {
		// As an eager singleton the preprocessor is built as soon as the injector is created,
		// without waiting for anything to request it.
		bind(SpecificationPreprocessorMinimumSlotCounts.class).asEagerSingleton();	
	}
	
}
