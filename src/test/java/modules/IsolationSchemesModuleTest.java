/*
 * Checks two isolation behaviours on individuals that are created, decoded and evaluated without a
 * full optimization run. Under tile reservation, each message route must cross, in
 * router-to-router links, exactly the Manhattan distance between the routers of its sender's and
 * receiver's processors. In the exploration configuration, every mapping target must carry a
 * Boolean tile-isolated attribute, and core isolation must take both values across twenty
 * individuals.
 */
package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;

import org.junit.Test;
import org.opt4j.core.Individual;

import properties.ResourceInvasicPropertyService;
import properties.RouterPropertyService;
import support.Runs;

public class IsolationSchemesModuleTest {

	@Test
	public void tileReservationRoutesMessagesXY() {
		for (Individual individual : Runs.complete(Runs.load("configs/kit-single.xml"), 10)) {
			Specification implementation = Runs.implementation(individual);
			for (Task message : implementation.getApplication()) {
				if (TaskPropertyService.isCommunication(message)) {
					// These are the routers of the processors onto which the sending and receiving
					// processes are mapped; only the first predecessor and successor are used.
					Resource source = router(implementation, implementation.getApplication().getPredecessors(message).iterator().next());
					Resource dest = router(implementation, implementation.getApplication().getSuccessors(message).iterator().next());
					Architecture<Resource, Link> route = implementation.getRoutings().get(message);
					// Counts only links joining two routers; links between a processor and its
					// router are left out.
					int routerHops = 0;
					for (Link link : route.getEdges()) {
						if (ResourceInvasicPropertyService.isRouter(route.getSource(link)) && ResourceInvasicPropertyService.isRouter(route.getDest(link))) {
							routerHops++;
						}
					}
					// Example: routers at (1, 2) and (3, 0) give |1 - 3| + |2 - 0| = 4, so the
					// route must hold exactly four router-to-router links.
					assertEquals(Math.abs(RouterPropertyService.getXposition(source) - RouterPropertyService.getXposition(dest))
							+ Math.abs(RouterPropertyService.getYposition(source) - RouterPropertyService.getYposition(dest)), routerHops);
				}
			}
		}
	}

	protected static Resource router(Specification implementation, Task process) {
		// Takes the first mapping target of the process in the implementation, then looks up its
		// router by the stored id in the architecture of the implementation's parent
		// specification.
		Resource processor = implementation.getMappings().getTargets(process).iterator().next();
		return implementation.getParent().getArchitecture().getVertex(ResourceInvasicPropertyService.getRouterId(processor));
	}

	@Test
	public void explorationDecidesTileAndCoreIsolation() {
		Set<Object> coreIsolation = new HashSet<>();
		// The individuals are random, so the final check needs both core isolation values to occur
		// among these twenty.
		for (Individual individual : Runs.complete(Runs.load("configs/kit-exploration.xml"), 20)) {
			for (Mapping<Task, Resource> mapping : Runs.implementation(individual).getMappings()) {
				assertTrue(mapping.getTarget().getAttribute("tile isolated") instanceof Boolean);
				coreIsolation.add(mapping.getTarget().getAttribute("core isolated"));
			}
		}
		// Every collected value must equal true or false, and both must occur.
		assertEquals(Set.of(true, false), coreIsolation);
	}
}
