package evaluators.modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Module;

import java.util.List;

import modules.InvasicSpecificationModule;
import modules.InvasicSpecificationModule.SpecType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opt4j.core.Individual;

import properties.ImplementationPropertyService;
import support.Runs;
import support.Specs;

public class PredictabilityEvaluatorModuleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void withoutThroughputOnlyTheMakespanBoundsTheFrequencies() {
		List<Module> modules = Runs.load("configs/kit-single.xml");
		PredictabilityEvaluatorModule predictability = Runs.module(modules, PredictabilityEvaluatorModule.class);
		predictability.setEvaluateThroughput(false);
		predictability.setUseMakespanAsConstraint(true);
		for (Individual individual : Runs.complete(modules, 5)) {
			assertTrue(ImplementationPropertyService.isFeasible(Runs.implementation(individual)));
			assertNotNull(Runs.value(individual, "makeSpan"));
		}
	}

	/**
	 * Two processes communicate a message of 1 Mbit on different tiles of the
	 * X10 architecture: accessing the memories over the buses at the lowest
	 * service level takes longer than the whole latency bound.
	 */
	@Test
	public void anUnreachableLatencyBoundMakesTheImplementationInfeasible() throws Exception {
		String json = Specs.write(folder.getRoot(),
				Specs.task("t1", false, Specs.attribute("PERIOD", 12500)) + ", " + Specs.task("t2", false, Specs.attribute("PERIOD", 12500)) + ", "
						+ Specs.task("c1", true, Specs.attribute("PAYLOAD", 1000) + ", " + Specs.attribute("PERIOD", 12500)),
				Specs.edge("e1", "t1", "c1") + ", " + Specs.edge("e2", "c1", "t2"), "", "",
				Specs.mapping("t1", "POWER_PC", 3000, 2) + ", " + Specs.mapping("t2", "MOTOROLA", 3000, 16));
		InvasicSpecificationModule specification = new InvasicSpecificationModule();
		specification.setSpecType(SpecType.X10_spec);
		specification.setFilePathX10architecture("inputFiles/x10-architecture.xml");
		specification.setFilePathE3(json);
		List<Module> modules = List.of(specification, new ImplementationAnnotatorModule(), new PredictabilityEvaluatorModule());
		for (Individual individual : Runs.complete(modules, 3)) {
			assertFalse(ImplementationPropertyService.isFeasible(Runs.implementation(individual)));
		}
	}

	/**
	 * Returns the makespan of a message of the payload (kbit) between the
	 * processes on p1 (0,0) and p2 (0,1) of a NoC bubble specification.
	 */
	protected double bubbleMakespan(int payload) throws Exception {
		String processor = "{\"id\": \"%s\", \"attrList\": [" + Specs.attribute("id", "%s") + ", " + Specs.attribute("TYPE", "AMD_ELAN")
				+ ", " + Specs.attribute("XCOORDINATEMESH", 0) + ", " + Specs.attribute("YCOORDINATEMESH", "%s") + "]}";
		String json = Specs.write(folder.getRoot(),
				Specs.task("t1", false, Specs.attribute("PERIOD", 12500)) + ", " + Specs.task("t2", false, Specs.attribute("PERIOD", 12500)) + ", "
						+ Specs.task("c1", true, Specs.attribute("PAYLOAD", payload) + ", " + Specs.attribute("PERIOD", 12500)),
				Specs.edge("e1", "t1", "c1") + ", " + Specs.edge("e2", "c1", "t2"),
				String.format(processor, "p1", "p1", 0) + ", " + String.format(processor, "p2", "p2", 1) + ", {\"id\": \"Noc Bubble\", \"attrList\": ["
						+ Specs.attribute("id", "Noc Bubble") + ", " + Specs.attribute("BANDWIDTH", 3200) + "]}",
				Specs.edge("l1", "p1", "Noc Bubble") + ", " + Specs.edge("l2", "p2", "Noc Bubble"),
				Specs.mapping("t1", "p1", 3000, 10) + ", " + Specs.mapping("t2", "p2", 3000, 10));
		InvasicSpecificationModule specification = new InvasicSpecificationModule();
		specification.setFilePathE3(json);
		PredictabilityEvaluatorModule predictability = new PredictabilityEvaluatorModule();
		predictability.setUseMakespanAsConstraint(false);
		predictability.setApplyDVFS(false);
		return Runs.value(Runs.complete(List.of(specification, new ImplementationAnnotatorModule(), predictability), 1).get(0), "makeSpan");
	}

	@Test
	public void bubbleMessagesBetweenRowsTakeTimeThatGrowsWithThePayload() throws Exception {
		assertTrue(bubbleMakespan(800) > bubbleMakespan(8));
	}
}
