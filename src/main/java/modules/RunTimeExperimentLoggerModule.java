/*
 * Registers a run-time experiment logger with the Opt4J optimizer and supplies its settings as
 * named constants. config() binds RunTimeExperimentLogger as a singleton and adds it as an
 * optimizer state listener. The one instance that receives state events is therefore the one
 * holding the injected dump location, repeat and step counts, plotting flag and power evaluation
 * settings.
 */
package modules;

import org.opt4j.core.common.logger.OutputModule;
import org.opt4j.core.config.annotations.Required;
import org.opt4j.core.start.Constant;

import postprocessing.RunTimeExperimentLogger;

/**
 * run time trace logging module for gathering and plotting the results of an experiment
 */
public class RunTimeExperimentLoggerModule extends OutputModule {

	/**
	 * Exact is the only value for which the tool path and command are marked required.
	 */
	public enum PowerEvaluationType{Exact, Table_Based};

	/**
	 * Injected into RunTimeExperimentLogger under the constant names dumpFileName and
	 * dumpFilePath.
	 */
	@Constant(value = "dumpFileName", namespace = RunTimeExperimentLogger.class)
	protected String dumpFileName = "embeddingResults.dat";
	@Constant(value = "dumpFilePath", namespace = RunTimeExperimentLogger.class)
	protected String dumpFilePath = "./experimentLogs";
	@Constant(value = "numExpRepeats", namespace = RunTimeExperimentLogger.class)
	protected int numExpRepeats = 1;
	@Constant(value = "numExpUtilSteps", namespace = RunTimeExperimentLogger.class)
	protected int numExpUtilSteps = 10;
	@Constant(value = "drawPlots", namespace = RunTimeExperimentLogger.class)
	protected boolean drawPlots = false;
	
	@Constant(value = "powerEvaluationType", namespace = RunTimeExperimentLogger.class)
	protected PowerEvaluationType powerEvaluationType = PowerEvaluationType.Exact;
	/**
	 * The constant name powerDensityToolLocation differs from the field name, so the logger must
	 * inject it by that constant name.
	 */
	@Constant(value = "powerDensityToolLocation", namespace = RunTimeExperimentLogger.class)
	@Required(property = "powerEvaluationType", elements = "Exact")
	protected String powerDensityToolPath = "./powerDensityTool";
	/**
	 * Held as a single string, so the logger receives all flags and file names together, and this
	 * module does no parsing or checking of them.
	 */
	@Constant(value = "powerDensityToolCommand", namespace = RunTimeExperimentLogger.class)
	@Required(property = "powerEvaluationType", elements = "Exact")
	protected String powerDensityToolCommand = "./Pd -cores 52 -n_blocks 58 -b 52core.out -g 52core.out -t_amb 45 -t_dtm 80 -p_max 400 -p_inactive_core 0.14 -p_blocks pBlocks.ptrace -areas areas.trace -types 3 -numCoresPerType coresType.trace -mapping givenMapping.map";


	@Override
	protected void config() {
		// Binding the class as a singleton first keeps the listener registration below from
		// creating a second, separate instance.
		bind(RunTimeExperimentLogger.class).in(SINGLETON);
		addOptimizerStateListener(RunTimeExperimentLogger.class);
	}


	public String getDumpFileName() {
		return dumpFileName;
	}


	public void setDumpFileName(String dumpFileName) {
		this.dumpFileName = dumpFileName;
	}


	public String getDumpFilePath() {
		return dumpFilePath;
	}


	public void setDumpFilePath(String dumpFilePath) {
		this.dumpFilePath = dumpFilePath;
	}


	public int getNumExpRepeats() {
		return numExpRepeats;
	}


	public void setNumExpRepeats(int numExpRepeats) {
		this.numExpRepeats = numExpRepeats;
	}


	public int getNumExpUtilSteps() {
		return numExpUtilSteps;
	}


	public void setNumExpUtilSteps(int numExpUtilSteps) {
		this.numExpUtilSteps = numExpUtilSteps;
	}


	public boolean isDrawPlots() {
		return drawPlots;
	}


	public void setDrawPlots(boolean drawPlots) {
		this.drawPlots = drawPlots;
	}


	public String getPowerDensityToolPath() {
		return powerDensityToolPath;
	}


	public String getPowerDensityToolCommand() {
		return powerDensityToolCommand;
	}


	public void setPowerDensityToolPath(String powerDensityToolPath) {
		this.powerDensityToolPath = powerDensityToolPath;
	}


	public void setPowerDensityToolCommand(String powerDensityToolCommand) {
		this.powerDensityToolCommand = powerDensityToolCommand;
	}
	
	public PowerEvaluationType getPowerEvaluationType() {
		return powerEvaluationType;
	}

	public void setPowerEvaluationType(PowerEvaluationType powerEvaluationType) {
		this.powerEvaluationType = powerEvaluationType;
	}



}
