/*
 * Runs the runtime experiment once for each power evaluation type under a German default locale.
 * It then reads the embedding results table written to the temporary folder and checks its header,
 * its row count and the rows at zero, a quarter and full background load. The default locale is
 * restored after each test so that later tests format numbers as before.
 */
package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Module;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import modules.RunTimeExperimentLoggerModule.PowerEvaluationType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.Runs;

public class RunTimeExperimentLoggerModuleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Captured when the test instance is created, before the test changes the default.
	 */
	protected final Locale locale = Locale.getDefault();

	@After
	public void defaultLocaleAgain() {
		Locale.setDefault(locale);
	}

	@Test
	public void embeddingRatesUnderRisingLoadAreWrittenForBothPowerEvaluations() throws Exception {
		// the rates are written with a decimal point, also where the default locale has a comma
		Locale.setDefault(Locale.GERMANY);
		for (PowerEvaluationType type : PowerEvaluationType.values()) {
			List<Module> modules = Runs.load("configs/runtime-experiment.xml");
			RunTimeExperimentLoggerModule logger = Runs.module(modules, RunTimeExperimentLoggerModule.class);
			logger.setPowerEvaluationType(type);
			logger.setDumpFilePath(folder.getRoot().getPath());
			logger.setNumExpRepeats(2);
			logger.setNumExpUtilSteps(4);
			// The file is overwritten on each pass of the loop, so each check reads only the
			// current type's results.
			Runs.run(modules);

			List<String> rows = Files.readAllLines(new File(folder.getRoot(), "embeddingResults.dat").toPath());
			assertEquals("utilRate\tsafeEmbedRateConcrete\tsafeEmbedRateUtil\tembedRate\tsuccessRate\tsafeSuccessRateConcrete\tsafeSuccessRateUtil", rows.get(0));
			// One header row plus five load steps: 4 steps give rates 0, 0.25, 0.5, 0.75 and 1.
			assertEquals(6, rows.size());
			// without background load every implementation of the archive is embedded, on a fully loaded die none
			assertEquals("0\t1\t1\t1\t1\t1\t1", rows.get(1));
			// 0.25 rather than 0,25 shows the decimal point holds under the German locale.
			assertTrue(rows.get(2).startsWith("0.25\t"));
			assertEquals("1\t0\t0\t0\t0\t0\t0", rows.get(5));
		}
	}
}
