/*
 * Builds an injector from the capacity configuration and runs the encoding once so that its
 * preprocessing writes the minimum requirements onto the specification. It then checks that every
 * mapping needs 6 SI slots and every communication task 6 service levels.
 */
package modules;

import static org.junit.Assert.assertEquals;

import com.google.inject.Guice;
import com.google.inject.Injector;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.SpecificationWrapper;
import net.sf.opendse.optimization.encoding.ImplementationEncoding;

import org.junit.Test;

import properties.CommunicationInvasicPropertyService;
import properties.MappingInvasicPropertyService;
import support.Runs;

public class InvasicPreprocessingModuleTest {

	@Test
	public void minimumSlotsAreWrittenBeforeTheEncoding() {
		Injector injector = Guice.createInjector(Runs.load("configs/capacity.xml"));
		Specification specification = injector.getInstance(SpecificationWrapper.class).getSpecification();
		// The returned constraints are dropped; the call is made for its preprocessing, which
		// writes the values the loops below read.
		injector.getInstance(ImplementationEncoding.class).toConstraints();
		// 5.5 ms per 12.5 ms on SIs of 50 us (+ 10 us OS) take 6 of 10 slots
		for (Mapping<Task, Resource> mapping : specification.getMappings()) {
			assertEquals(6, MappingInvasicPropertyService.getMinimumNumSIslots(mapping));
		}
		// 176 kbit per 100 us on 3.2 Gbit/s take 6 of 10 service levels
		for (Task task : specification.getApplication()) {
			if (TaskPropertyService.isCommunication(task)) {
				// Only communication tasks carry a service level; processes are skipped.
				assertEquals(6, CommunicationInvasicPropertyService.getMinimumServiceLevel(task));
			}
		}
	}
}
