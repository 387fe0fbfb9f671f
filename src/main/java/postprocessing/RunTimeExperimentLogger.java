/*
 * After an optimization run, replays every archived individual on a runtime resource manager at
 * rising background loads and measures how often each one embeds, and how often that embedding
 * counts as thermally safe under a utilization-level table and under a concrete check chosen by
 * the power evaluation type. optimizationStopped is the one logger callback with a body; it calls
 * runEmbeddabilityExperiment. That method loops over repeats, load steps and individuals, averages
 * the counts, builds a string table, writes it as tab-separated text through dumpResults and
 * printToFile, and can also plot it. Each individual's maximum safe utilization is cached in a map
 * kept for the logger's lifetime. When the table says safe but the concrete check says unsafe,
 * debugInfo writes the core utilization list into the power density tool's directory and runs the
 * tool to print a comparison.
 */
package postprocessing;

import com.google.inject.Inject;

import evaluators.UtilizationLevelEvaluator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import modules.IsolationSchemesModule;
import modules.RunTimeExperimentLoggerModule;

import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.optimization.ImplementationWrapper;
import net.sf.opendse.optimization.SpecificationWrapper;

import nu.xom.IllegalAddException;

import org.opt4j.core.Individual;
import org.opt4j.core.Objective;
import org.opt4j.core.common.logger.AbstractLogger;
import org.opt4j.core.common.logger.Logger;
import org.opt4j.core.optimizer.Archive;
import org.opt4j.core.start.Constant;

import postprocessing.runtimeManager.RuntimeResourceManager;

import properties.ImplementationPropertyService;
import properties.MappingInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;

import ptolemy.plot.Plot;
import ptolemy.plot.PlotFrame;

public class RunTimeExperimentLogger extends AbstractLogger implements Logger {

	
	// Hold safe utilization level for individuals so as not to compute them several times.
	private Map<Individual, Integer> individual_maxSafeUtilization_map = new HashMap<Individual, Integer>();
	
	
	@Inject
	public RunTimeExperimentLogger(final SpecificationWrapper specWrapper, 
									final Archive archive,
									final RuntimeResourceManager runtimeResourceManager,
									
									@Constant(value = "dumpFileName", namespace = RunTimeExperimentLogger.class)
									final String dumpFileName,
									
									@Constant(value = "dumpFilePath", namespace = RunTimeExperimentLogger.class)
									final String dumpFilePath,
									
									@Constant(value = "numExpRepeats", namespace = RunTimeExperimentLogger.class)
									final int numExpRepeats,
									
									@Constant(value = "numExpUtilSteps", namespace = RunTimeExperimentLogger.class)
									final int numExpUtilSteps,
									
									@Constant(value = "drawPlots", namespace = RunTimeExperimentLogger.class)
									final boolean drawPlots,
									
									@Constant(value = "powerEvaluationType", namespace = RunTimeExperimentLogger.class)
									final RunTimeExperimentLoggerModule.PowerEvaluationType powerEvaluationType,

									@Constant(value = "powerDensityToolLocation", namespace = RunTimeExperimentLogger.class)
									final String powerDensityToolPath,

									@Constant(value = "powerDensityToolCommand", namespace = RunTimeExperimentLogger.class)
									final String powerDensityToolCommand
								){
	
		// logEvent has an empty body, so the step values passed to AbstractLogger have no effect
		// on what this logger outputs.
		super(-1, -1);		
		this.specification = specWrapper.getSpecification();
		this.archive = archive;
		this.runTimeManager = runtimeResourceManager;
		this.fileName = dumpFileName;
		this.filePath = dumpFilePath;
		this.numExpRepeats = numExpRepeats;
		this.numExpUtilSteps = numExpUtilSteps;
		this.drawPlots = drawPlots;
		this.powerDensityToolPath = powerDensityToolPath;
		this.powerDensityToolCommand = powerDensityToolCommand;
		this.powerEvaluationType = powerEvaluationType;
	}
	
	
//=============================================================================
// Constructor input members
//=============================================================================
	
	private final Specification specification;
	/**
	 * Read only when optimization stops; its size is part of the divisor that turns embed counts
	 * into rates.
	 */
	private final Archive archive;
	private final RuntimeResourceManager runTimeManager;
	private final String fileName;
	private final String filePath;
	/**
	 * Number of independent repetitions; each one starts from a cleared architecture, and rates
	 * are averaged over them.
	 */
	private final int numExpRepeats;
	/**
	 * Load steps run from 0 to this value inclusive, giving numSteps + 1 load levels; it divides
	 * the step index, so it must be positive.
	 */
	private final int numExpUtilSteps;
	private final boolean drawPlots;
	private final String powerDensityToolPath;
	private final String powerDensityToolCommand;
	/**
	 * Selects the concrete safety check: Exact runs the external tool, Table_Based uses the
	 * core-type utilization class, and any other value makes the experiment throw.
	 */
	private final RunTimeExperimentLoggerModule.PowerEvaluationType powerEvaluationType;

	
//=============================================================================
// Logger
//=============================================================================
	
	@Override
	public void logEvent(final int iteration, final int evaluations) {
	
		// Evaluation events are not logged.
	}



	@Override
	public void logHeader(final Collection<Objective> objectives) {
		
		/*
		 *  The header is not logged.
		 */		
	}

	@Override
	public void optimizationStarted() {

		//this method is called when the EXPLORATION STARTS!
		
	}
	
	@Override
	public void optimizationStopped() {
		/*
		 * All post-processing is done against the archive and not the population.
		 */
		
		System.out.println("============================================================================ logger begin");
		
		// The archive, not the population, is what the experiment iterates over, so its size is
		// printed with the configured counts.
		System.out.println("archive size = " + archive.size() +  ", exp repeats = " + numExpRepeats + ", exp steps = " + numExpUtilSteps);
		
		runEmbeddabilityExperiment(numExpRepeats, numExpUtilSteps);
		
		System.out.println("============================================================================ logger end");
		
	}


	/**
	 * Fills two maps keyed by logger name, each mapping step index to a value. An embed rate is
	 * the share of (repeat, individual) pairs that embedded under a criterion; a success rate is
	 * the share of repeats in which at least one individual did. With 4 repeats and 5 individuals,
	 * 10 embeddings at a step give 10 / 20 = 0.5, and success in 3 of 4 repeats gives 0.75.
	 */
	public void runEmbeddabilityExperiment(int numRepeats, int numSteps){
		
		/*
		 * NOTE:
		 * _util --> util-level based logic is employed to decide whether the embedding is safe or not
		 * _concrete --> thermal analysis is employed to decide whether the embedding is safe or not
		 * 
		 */
		
		String embedRate = "embedRate";
		String embedRate_safe_util = "safeEmbedRateUtil";
		String embedRate_safe_concrete = "safeEmbedRateConcrete";
		
		String successRate = "successRate";
		String successRate_safe_util = "safeSuccessRateUtil";
		String successRate_safe_concrete = "safeSuccessRateConcrete";
		
		// Keys differ in suffix only: the plain key counts any embedding, _util ones use the table
		// check, _concrete ones use the configured exact or table-based check.
		Map<String, Map<Integer, Double>> embeddabilityLogs = new HashMap<String, Map<Integer, Double>>();
		embeddabilityLogs.put(embedRate, new HashMap<Integer, Double>());
		embeddabilityLogs.put(embedRate_safe_util, new HashMap<Integer, Double>());
		embeddabilityLogs.put(embedRate_safe_concrete, new HashMap<Integer, Double>());
		
		Map<String, Map<Integer, Double>> successLogs = new HashMap<String, Map<Integer, Double>>();
		successLogs.put(successRate, new HashMap<Integer, Double>());
		successLogs.put(successRate_safe_util, new HashMap<Integer, Double>());
		successLogs.put(successRate_safe_concrete, new HashMap<Integer, Double>());

		
		// zero-ing the logs
		for (int step = 0; step <= numSteps; step++){
			
			// Every step needs a starting 0.0 because the accumulation below reads the old value
			// and unboxes it; a missing entry would throw.
			for (String loggerName : embeddabilityLogs.keySet()){
				embeddabilityLogs.get(loggerName).put(step, 0.0d);
			}
			
			for (String loggerName : successLogs.keySet()){
				successLogs.get(loggerName).put(step, 0.0d);
			}
		}

		
		
		for (int repeatIndex = 0; repeatIndex < numRepeats; repeatIndex++){
			
			// remove leftover mapped tasks!
			runTimeManager.clearArchitecture();
			// Per-step scratch counters, reset at the top of every step, so they hold one repeat's
			// result for one load level.
			Map<String, Integer> embedLogger_embedCount_map = new HashMap<String, Integer>();
			Map<String, Boolean> successLogger_success_map = new HashMap<String, Boolean>();
			
			for (int step = 0; step <= numSteps; step++){
							
				// The load for this step is step / numSteps, e.g. step 3 of 10 gives 0.3, added as
				// background traffic with tile reservation and no core randomization.
				for (String loggerName : embeddabilityLogs.keySet()){
					embedLogger_embedCount_map.put(loggerName, 0);
				}
				
				for (String loggerName : successLogs.keySet()){
					successLogger_success_map.put(loggerName, false);
				}
								
				// system load starts with 0
				double systemLoad = (double) step / numSteps;
				
				// no randomization of the cores
				runTimeManager.addBackgroundTraffic(0d, systemLoad, IsolationSchemesModule.ConfiguredScheme.TileReservation, false);
								
				// Each individual is tried on the same background state; a successfully embedded
				// one is removed again before the next one is tried.
				for (Individual ind : archive){
					
					// A false result leaves every counter and flag for this individual unchanged.
					if (runTimeManager.embedIndividual(ind)){
						embedLogger_embedCount_map.put(embedRate, 
													embedLogger_embedCount_map.get(embedRate) + 1);
						
						// i.e., one individual implementation is ok!
						successLogger_success_map.put(successRate, true);
						
						// get current architecture status, see if thermally safe according to table
						int currentUtilLevel = runTimeManager.getUtilizationLevel();

						// Cached per individual, since the value depends only on its
						// implementation and is needed at every step of every repeat.
						int safeUtilLevel = getMaxSafeUtilization(ind);
						
						boolean isThermallySafe_table = false;
						// Safe when the current level does not exceed the individual's limit: a
						// limit of 60 passes at level 55 and fails at level 65.
						if (safeUtilLevel >= currentUtilLevel){
							isThermallySafe_table = true;
							
							embedLogger_embedCount_map.put(embedRate_safe_util, 
									embedLogger_embedCount_map.get(embedRate_safe_util) + 1);
							
							// i.e., one individual implementation is ok!
							successLogger_success_map.put(successRate_safe_util, true);
						}
						
						// exact analysis based on the power evaluation type!
						boolean isThermallySafe_concrete = false;
						
						// The concrete verdict is computed whether or not the table check passed,
						// so both can be compared below.
						switch (powerEvaluationType){
						case Exact:
							isThermallySafe_concrete = runTimeManager.isThermallySafe_exact
								(ind, powerDensityToolPath, powerDensityToolCommand); 	
							break;
							
						case Table_Based:
							isThermallySafe_concrete = runTimeManager.isThermallySafe_coreTypeUtilizationClass(ind);
							break;
							
						default:
							throw new IllegalArgumentException("unsupported power evaluation type");
						}
						
						if (isThermallySafe_concrete){
							
							embedLogger_embedCount_map.put(embedRate_safe_concrete, 
									embedLogger_embedCount_map.get(embedRate_safe_concrete) + 1);
							
							// i.e., one individual implementation is ok!
							successLogger_success_map.put(successRate_safe_concrete, true);

						}
						
						// debugInfo runs before removeIndividual, so the utilization status it
						// reads still includes this individual's tasks.
						if (isThermallySafe_table && !isThermallySafe_concrete){
							System.err.println("invalid case: safe based on table, unsafe based on tool!");
							System.out.println();
							System.out.println(debugInfo(ind));
							System.out.println();
						}
						
						// removes the mapped tasks!
						runTimeManager.removeIndividual(ind);
					}
				}
				
				
				
				// Adds this repeat's counts into the totals for the step; the division into rates
				// happens only after all repeats.
				for (String loggerName : embeddabilityLogs.keySet()){
					embeddabilityLogs.get(loggerName).put(step, embeddabilityLogs.get(loggerName).get(step)
																		+ embedLogger_embedCount_map.get(loggerName));
				}
				
				// A repeat adds at most 1 per logger, however many individuals succeeded.
				for (String loggerName : successLogs.keySet()){
					successLogs.get(loggerName).put(step, successLogs.get(loggerName).get(step)
							+ (successLogger_success_map.get(loggerName) ? 1 : 0));
				}	
				
				
			}
		}
		
		// Locale.ROOT keeps '.' as the decimal separator, so the formatted strings can be parsed
		// back by Double.parseDouble here and in showResultsPlot; values round to at most three
		// decimals, e.g. 0.33333 becomes "0.333".
		DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		
		for (int step = 0; step <= numSteps; step++){
			
			for (String loggerName : embeddabilityLogs.keySet()){
				// Formatting and parsing back stores the rounded rate rather than the raw
				// quotient.
				embeddabilityLogs.get(loggerName).put(step, Double.parseDouble(df.format(embeddabilityLogs.get(loggerName).
										get(step) / (numRepeats * archive.size()))));
			}
			
			for (String loggerName : successLogs.keySet()){
				successLogs.get(loggerName).put(step, Double.parseDouble(df.format(successLogs.get(loggerName).get(step) 
																		/ numRepeats)));
			}
		}

		
		// One header row plus numSteps + 1 data rows; with the three keys in each map there are 1
		// + 3 + 3 = 7 columns.
		int rows = 2 + numSteps;
		int columns = /* load*/1 + embeddabilityLogs.keySet().size() + successLogs.keySet().size();
		
		int col = 0;
		String[][] plotArray = new String[rows][columns];
		plotArray[0][col] = "utilRate";
		
		// Header and data rows both iterate the same unchanged keySets, so each column name stays
		// aligned with its values even though HashMap order is unspecified.
		for (String loggerName : embeddabilityLogs.keySet()){
			plotArray[0][++col] = loggerName;
		}
		
		for (String loggerName : successLogs.keySet()){
			plotArray[0][++col] = loggerName;
		}
		
		for (int step = 0; step <= numSteps; step++){
			
			col = 0;
			// The first column repeats the load fraction used for this step.
			plotArray[1+step][col] = df.format( 1.0d * step / numSteps );
			for (String loggerName : embeddabilityLogs.keySet()){
				plotArray[1+step][++col] = df.format(embeddabilityLogs.get(loggerName).get(step));
			}
			
			for (String loggerName : successLogs.keySet()){
				plotArray[1+step][++col] = df.format(successLogs.get(loggerName).get(step));
			}	
		}
		
		// The table is written before any plot window opens.
		dumpResults(plotArray, fileName, filePath);
		
		if(drawPlots)
			showResultsPlot(plotArray, "run-time embedding results");
		
	}
	
	/**
	 * Expects row 0 to hold column names and later rows numeric strings; column 0 is the x value
	 * and each further column becomes a dataset numbered by its column index.
	 */
	private static void showResultsPlot(final String[][] resultsData, final String yLabel) {

		final Plot plotObj = new Plot();

		plotObj.setYLabel(yLabel);
		plotObj.setXLabel(resultsData[0][0]);
		plotObj.setSize(2000, 1600);
		plotObj.setMarksStyle("dots");

		// The x range spans the first and last data rows, i.e. load 0 to 1 for tables built by
		// runEmbeddabilityExperiment.
		plotObj.setXRange(Double.parseDouble(resultsData[1][0]) /*min x val*/, Double.parseDouble(resultsData[resultsData.length-1][0]) /*max x val*/);

		/*
		 *  fistly set all dataset points
		 */
		for (int dataSet = 1; dataSet < resultsData[0].length; dataSet++){
			
			plotObj.addLegend(dataSet, resultsData[0][dataSet]);
			
			for (int i = 1; i < resultsData.length; i++){

				plotObj.addPoint(dataSet, Double.parseDouble(resultsData[i][0]), 
						Double.parseDouble(resultsData[i][dataSet]), true);
			}
		}
		
		final PlotFrame frame = new PlotFrame("", plotObj);
		frame.setTitle("Run-Time Embedding Results");
		frame.setVisible(true);
		frame.setSize(700, 500);
		frame.setLocation(0,0);
	}
	
	
	/**
	 * The evaluator gets the individual's implementation with bounds 0 and 100, the percentage
	 * scale that debugInfo divides by 100.
	 */
	private int getMaxSafeUtilization(Individual ind){
		
		if (!individual_maxSafeUtilization_map.containsKey(ind)){
			individual_maxSafeUtilization_map.put(ind, 
					UtilizationLevelEvaluator.getMaxSafeUtilization(((ImplementationWrapper) ind.getPhenotype()).getImplementation(), 0, 100));
		}
		
		return individual_maxSafeUtilization_map.get(ind);
	}
	
	
	/**
	 * Cells are joined with tabs and rows with newlines, with no trailing newline, and the file is
	 * overwritten rather than appended.
	 */
	private static void dumpResults(String[][] resultsData, String fileName, String path){
		
		String data = "";
		
		for (int row = 0; row < resultsData.length; row++){
			
			for (int column = 0; column < resultsData[row].length; column++){
				
				data += resultsData[row][column];
				
				if (column != resultsData[row].length - 1)
					data += "\t";
			}
			
			if (row != resultsData.length - 1)
				data += "\n";
		}
		
		printToFile(data, fileName, path, false);
		
	}
	
	/**
	 * Creates the directory when missing and adds a trailing slash before joining the name;
	 * returns false, after printing the stack trace, when the write fails.
	 */
	public static boolean printToFile(String data, String fileName, String path, boolean append){

		File dir = new File(path);
		
		if( !dir.exists() )
			dir.mkdirs();

		if (!path.endsWith("/"))
			path += "/";

		String out = path + fileName;

		try (FileWriter fw = new FileWriter(out, append))
		{
			fw.write(data);
		} 
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}


	/**
	 * Builds a three-line text comparing the current architecture, the table lookup and the
	 * external tool's answer for one individual.
	 */
	private String debugInfo(Individual ind){

		String s = "";
		
		int currentUtilLevel = runTimeManager.getUtilizationLevel();

		List<Integer> coreUtilList = runTimeManager.getArchitectureUtilizationStatus();

		int activeCores = 0;

		// Sums the entries of the utilization status list rather than counting them.
		for (int i : coreUtilList)
			activeCores += i;

		double maxPowerDensity = 0;

		// Power density per mapping is its power divided by the target resource's area; the
		// largest over all mappings is kept.
		for (Mapping<Task, Resource> mapping : ((ImplementationWrapper) ind.getPhenotype()).getImplementation().getMappings()){

			maxPowerDensity = Math.max(maxPowerDensity, 
										MappingInvasicPropertyService.getPower(mapping) 
										/ ProcessorInvasicPropertyService.getArea(mapping.getTarget()));
		}

		s+= "cores=" + activeCores + ", util = " + currentUtilLevel + ", maxPowerDens=" + maxPowerDensity + "\n";

		// lookup values for table
		int utilizedCores_table = (int) Math.floor(coreUtilList.size() * getMaxSafeUtilization(ind) / 100d);
		double safePowerDensity = ImplementationPropertyService.getSafePowerDensity(specification, utilizedCores_table);

		s+= "table: cores=" + utilizedCores_table + ", maxSafeUtil=" + getMaxSafeUtilization(ind) +", power=" + safePowerDensity + "\n";

		/*
		 * Now try out the power density simulation software
		 */

		String toolPath = 
				powerDensityToolPath.endsWith("/") ? powerDensityToolPath : powerDensityToolPath + "/";

		File dir = new File(toolPath);

		if( !dir.exists() )
			throw new IllegalAddException("directory does not exist: " + toolPath);

		Writer writer = null;

		try {
			// Writes one utilization entry per line into givenMapping.map in the tool directory,
			// replacing any earlier file.
			writer = new BufferedWriter(new FileWriter(toolPath + "givenMapping.map"));

			for (int i : coreUtilList){
				writer.write(i + System.getProperty("line.separator"));
			}
		} 
		catch (IOException ex) 
		{
			System.err.println("Cannot writer to file.");
		}
		finally 
		{
			// Exceptions from close are ignored, including the case where the writer was never
			// opened.
			try {writer.close();} catch (Exception ex) {}
		}

		double powerDensity = 0;

		try {

			// The tool runs with its own directory as working directory, where givenMapping.map
			// was just written.
			Process p = Runtime.getRuntime().exec(powerDensityToolCommand, null, new File(toolPath));

			BufferedReader stdInput = new BufferedReader(new 
					InputStreamReader(p.getInputStream()));

			String line = "";

			while((line = stdInput.readLine()) != null){

				if (line.contains("Thermally safe power density")){

					// Takes the text after the colon and the following space; a line ending in ":
					// 0.5" yields 0.5, then 500000 after scaling. If no line matches, the density
					// stays 0.
					powerDensity = Double.parseDouble(line.substring(line.indexOf(":") + 2 /*add whitespace*/));
					powerDensity *= 1E6; // mm^2 --> m^2, W --> muW

					break;
				}
			}
			p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
			// A failure to start or read the tool ends the whole JVM rather than just this report.
			System.exit(-1);
		}

		s+= "tool: power=" + powerDensity;
		
		return s;
	}
}
