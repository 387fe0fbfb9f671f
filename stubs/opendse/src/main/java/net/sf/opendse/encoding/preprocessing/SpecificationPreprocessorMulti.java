/*
 * Stand-in for OpenDSE (net.sf.opendse), written only from what this project
 * calls; see README.md.
 */
package net.sf.opendse.encoding.preprocessing;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.sf.opendse.model.Specification;

/**
 * Runs the registered preprocessors, once per specification.
 */
@Singleton
public class SpecificationPreprocessorMulti {

	protected final List<SpecificationPreprocessorComposable> preprocessors = new ArrayList<>();
	protected final Set<Specification> preprocessed = Collections.newSetFromMap(new IdentityHashMap<>());

	public void addPreprocessor(SpecificationPreprocessorComposable preprocessor) {
		preprocessors.add(preprocessor);
	}

	public void preprocessSpecification(Specification specification) {
		if (preprocessed.add(specification)) {
			for (SpecificationPreprocessorComposable preprocessor : preprocessors) {
				preprocessor.preprocessSpecification(specification);
			}
		}
	}
}
