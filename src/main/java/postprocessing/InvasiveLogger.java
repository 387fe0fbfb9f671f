/*
 * Holds the optimizer's archive and a runtime resource manager, both injected by Guice, and tests
 * how well the archive's solutions can still be embedded as background load rises. Its Opt4J
 * logging callbacks do nothing except print a banner when optimization stops. checkQuality sweeps
 * the load over 51 levels with 200 trials each and records embeddability, success rate and a
 * normalized quality per point selection strategy in a string table. It then plots that table.
 * Helper methods compute a worst-case reference value per strategy, look up objective values by
 * name, draw the table and write text to files.
 */
package postprocessing;

import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;

import evaluators.modules.EnergyEvaluatorModule;
import evaluators.modules.PredictabilityEvaluatorModule;
import evaluators.modules.ResourceCostEvaluatorModule;

import exploration.IsolationSchemeConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import modules.IsolationSchemesModule;

import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.Individual;
import org.opt4j.core.Objective;
import org.opt4j.core.common.logger.AbstractLogger;
import org.opt4j.core.common.logger.Logger;
import org.opt4j.core.optimizer.Archive;
import org.opt4j.core.start.Constant;

import postprocessing.runtimeManager.RuntimeResourceManager;

import properties.ProcessorInvasicPropertyService;

import ptolemy.plot.Plot;
import ptolemy.plot.PlotFrame;

/**
 * The periodic step sizes go to AbstractLogger, while all evaluation work happens in checkQuality.
 */
public class InvasiveLogger extends AbstractLogger implements Logger {

    // logger state
    private final Archive archive;
    /**
     * Written only to the console next to the archive size, so runs under different schemes can be
     * told apart.
     */
    private final String isolationSchemeString;
    /**
     * These objective names are matched by string against Objective names in getObjectiveValue; a
     * name missing from the archive makes that lookup throw.
     */
    private final String energyObjectiveName;
    private final String makespanObjectiveName;
    private final String throughputObjectiveName;
    /**
     * The manager is stateful: every successful embed in checkQuality is followed by a remove, so
     * each trial starts from the background traffic alone.
     */
    private final RuntimeResourceManager runTimeManager;
    private final String resourceCostObjName;
    /**
     * When true, resource cost is the sum of one objective per processor type; when false, it is
     * the single objective named resourceCostObjName.
     */
    private final boolean separateResourceCostObjs;

    /*
     * This constructor takes in all the external required instances via guice
     * binding through the constructor. */
    @Inject
    public InvasiveLogger(Archive archive,
                          RuntimeResourceManager runtimeResourceManager,
                          SpecificationWrapper wrapper,
                          @Constant(value = "evaluationStep", namespace = InvasiveLogger.class) int evaluationStep,
                          @Constant(value = "iterationStep", namespace = InvasiveLogger.class) int iterationStep,
                          @Constant(value = "isolationScheme", namespace = IsolationSchemeConfiguration.class) String isolationSchemeString,
                          @Constant(value = "objectiveName", namespace = EnergyEvaluatorModule.class) String energyObjName,
                          @Constant(value = "makespanObjectiveName", namespace = PredictabilityEvaluatorModule.class) String makespanObjectiveName,
                          @Constant(value = "throughputObjectiveName", namespace = PredictabilityEvaluatorModule.class) String throughputObjectiveName,
                          @Constant(value = "separateProcessorTypes", namespace = ResourceCostEvaluatorModule.class) boolean separateProcessorTypes,
                        @Constant(value = "mergedObjectiveName", namespace = ResourceCostEvaluatorModule.class) String resCostObjName
    ) {
        // Iteration step comes before evaluation step, matching AbstractLogger's constructor;
        // together they set how often logEvent fires.
        super(iterationStep, evaluationStep);

        this.archive = archive;
        this.runTimeManager = runtimeResourceManager;
        this.isolationSchemeString = isolationSchemeString;
        this.energyObjectiveName = energyObjName;
        this.makespanObjectiveName = makespanObjectiveName;
        this.throughputObjectiveName = throughputObjectiveName;
        this.resourceCostObjName = resCostObjName;
        // The injected separateProcessorTypes flag is kept under a different name and is read only
        // by the ResourceCost case.
        this.separateResourceCostObjs = separateProcessorTypes;
    }

    /**
     * Left empty, so the periodic callbacks driven by the step sizes produce no output.
     */
    public void logEvent(int iteration, int evaluations) {
        //do nothing
    }

    @Override
    public void logHeader(Collection<Objective> objectives) {
        // Do nothing
    }

    @Override
    public void optimizationStarted() {
        // do nothing
    }

    @Override
    public void optimizationStopped() {
        // The same banner is printed twice; no analysis runs here.
        System.out.println("============================================================================ logger begin");
        System.out.println("============================================================================ logger begin");
    }

    /**
     * Needs a non-empty archive, because getObjectiveValue reads the objective keys from the
     * archive's first individual.
     */
    public void checkQuality () {

        // checking quality and embeddability of the archive for each point selection strategy
        RuntimeResourceManager.PointSelectionStrategy[] selectionStrategies = new RuntimeResourceManager.PointSelectionStrategy[5];
        selectionStrategies[0] = RuntimeResourceManager.PointSelectionStrategy.EDP;
        selectionStrategies[1] = RuntimeResourceManager.PointSelectionStrategy.Makespan;
        selectionStrategies[2] = RuntimeResourceManager.PointSelectionStrategy.Energy;
        selectionStrategies[3] = RuntimeResourceManager.PointSelectionStrategy.ResourceCost;
        selectionStrategies[4] = RuntimeResourceManager.PointSelectionStrategy.Throughput;

        // The load loop runs while stateIndex <= numStates, so 50 gives 51 levels from 0.0 to 1.0
        // in steps of 0.02.
        int numStates = 50;
        int numRepeats = 200;

        // 3 + 5 = 8 rows and 50 + 2 = 52 columns: column 0 holds the row label and columns 1 to 51
        // hold the load levels. Row 0 becomes the plot's x axis.
        String[][] embeddabilityRateArray = new String[3 + selectionStrategies.length][numStates+2];
        embeddabilityRateArray[0][0] = "resource availability";
        embeddabilityRateArray[1][0] = "embeddability rate";
        embeddabilityRateArray[2][0] = "success rate";

        for (int i = 0; i < selectionStrategies.length; i++) {
            embeddabilityRateArray[3 + i][0] = selectionStrategies[i].name();
        }
        // Each reference is computed once over the whole archive, before any background traffic is
        // added, and later serves both as the failure penalty and as the divisor.
        Map<RuntimeResourceManager.PointSelectionStrategy, Double> strategy_worstValue_map = new HashMap<>();
        for (RuntimeResourceManager.PointSelectionStrategy strategy : selectionStrategies) {
            strategy_worstValue_map.put(strategy, this.getReferenceWorstCaseObjectiveValue(this.archive, strategy));
        }

        Map<RuntimeResourceManager.PointSelectionStrategy, Double> bestEmbeddableQualityMap = new HashMap<>();

        //loop on bg state
        for (int stateIndex = 0; stateIndex <= numStates; stateIndex++) {
            // For example, stateIndex 10 gives load 0.2, which is passed as both traffic arguments
            // below.
            double load = (double) stateIndex / numStates;

            // counts
            int embeddableCount = 0;
            int successCount = 0;

            for (RuntimeResourceManager.PointSelectionStrategy strategy : selectionStrategies) {
                // Quality sums are cleared at each load level, while the worst-case references
                // stay fixed.
                bestEmbeddableQualityMap.put(strategy, 0.0);
            }

            // loop on invasions for that bg state
            for (int repeatIndex = 0; repeatIndex < numRepeats; repeatIndex++) {
                // add bg traffic
                runTimeManager.addBackgroundTraffic(load, load, IsolationSchemesModule.ConfiguredScheme.CoreSharing, true);

                // embed all indivs in archive
                boolean success = false;
                // Individuals are tried one at a time. A successful one is removed at once, so the
                // next one sees the same state, and embeddableCount counts every success across
                // the archive.
                for (Individual ind : this.archive) {
                    if (runTimeManager.embedIndividual(ind)) {
                        embeddableCount++;
                        success = true;
                        runTimeManager.removeIndividual(ind);
                    }
                }

                // When at least one individual fits, each strategy embeds its own best choice and
                // adds that choice's quality. Removing it restores the state for the next
                // strategy.
                if (success) {
                    successCount++;
                    for (RuntimeResourceManager.PointSelectionStrategy strategy : selectionStrategies) {
                        Individual bestIndividual = runTimeManager.embedBestIndividual(this.archive, strategy);
                        bestEmbeddableQualityMap.put(strategy, bestEmbeddableQualityMap.get(strategy) +
                                this.runTimeManager.getIndividualQuality(bestIndividual, strategy));
                        runTimeManager.removeIndividual(bestIndividual);
                    }
                }
                else {
                    // When nothing fits, every strategy is charged its worst-case reference, so a
                    // failed trial adds exactly 1.0 to that strategy's normalized score.
                    for (RuntimeResourceManager.PointSelectionStrategy strategy : selectionStrategies) {
                        bestEmbeddableQualityMap.put(strategy, bestEmbeddableQualityMap.get(strategy) +
                                strategy_worstValue_map.get(strategy));
                    }
                }
            }

            // The x value is the load as a truncated integer percentage; stateIndex 25 gives 50.
            embeddabilityRateArray[0][stateIndex + 1] = String.valueOf((int)(100 * load));
            // Successful embeddings as a share of every attempt. For example, an archive of 10
            // with 500 successes gives 500 / (200 * 10) = 0.25.
            embeddabilityRateArray[1][stateIndex + 1] = String.valueOf((double)embeddableCount / (numRepeats * this.archive.size()));
            // Share of the 200 trials in which at least one archive member could be embedded.
            embeddabilityRateArray[2][stateIndex + 1] = String.valueOf((double)successCount / numRepeats);
            // Each strategy's sum is divided by its reference times 200; 200 failed trials give
            // 200 * w / (w * 200) = 1.0.
            for (int x = 0; x < selectionStrategies.length; x++) {
                // normalized by the worst reference value
                embeddabilityRateArray[3 + x][stateIndex + 1] = String.valueOf(bestEmbeddableQualityMap.get(selectionStrategies[x]) / (strategy_worstValue_map.get(selectionStrategies[x]) * numRepeats));
            }
        }

        // Rows 1 to 7 become data sets, plotted against the percentages in row 0.
        showResultsPlot(embeddabilityRateArray, "rate");
        System.out.println(this.isolationSchemeString + ": archive size = " + this.archive.size());
    }

    /**
     * Returns the largest value for energy, makespan, EDP and resource cost, but the smallest
     * value for throughput. On an empty collection it returns 0, or Double.MAX_VALUE for
     * throughput.
     */
    private double getReferenceWorstCaseObjectiveValue(Collection<Individual> individuals, RuntimeResourceManager.PointSelectionStrategy pointSelectionStrategy){
        double worstValue;
        switch (pointSelectionStrategy){
            case Energy:
                worstValue = 0;
                for (Individual ind : individuals) {
                    worstValue = Math.max(worstValue, this.getObjectiveValue(ind, energyObjectiveName));
                }
                break;
            case Makespan:
                worstValue = 0;
                for (Individual ind : individuals) {
                    worstValue = Math.max(worstValue, this.getObjectiveValue(ind, makespanObjectiveName));
                }
                break;
            case Throughput:
                worstValue = Double.MAX_VALUE;
                for (Individual ind : individuals) {
                    worstValue = Math.min(worstValue, this.getObjectiveValue(ind, throughputObjectiveName));
                }
                break;
            case EDP:
                worstValue = 0;
                for (Individual ind : individuals) {
                    // The maximum of each individual's product, not the product of the maxima: (2,
                    // 5) and (4, 1) give 10, not 20.
                    worstValue = Math.max(worstValue, this.getObjectiveValue(ind, energyObjectiveName) * this.getObjectiveValue(ind, makespanObjectiveName));
                }
                break;
            case ResourceCost:
                worstValue = 0;
                // Each processor type's objective is found by name and added to that individual's
                // cost.
                if (this.separateResourceCostObjs){
                    for (Individual ind : individuals) {
                        double cost = 0;
                        for (ProcessorInvasicPropertyService.ProcessorTypes type: ProcessorInvasicPropertyService.ProcessorTypes.values()){
                            boolean found = false;
                            for (Objective obj : ind.getObjectives().getKeys()){
                                if (obj.getName() .equals(type.name())){
                                    cost += ind.getObjectives().get(obj).getDouble();
                                    found = true;
                                    break;
                                }
                            }
                            // A missing type sets this individual's cost to 0 and skips the
                            // remaining types, so it cannot raise the worst value.
                            if (!found) {
                                cost = 0;
                                break;
                            }
                        }
                        worstValue = Math.max(worstValue, cost);
                    }
                }
                else {
                    // Only the first objective whose name matches counts; individuals without it
                    // leave worstValue unchanged.
                    for (Individual ind : individuals) {
                        for (Objective obj : ind.getObjectives().getKeys()) {
                            if (obj.getName().equals(this.resourceCostObjName)) {
                                worstValue = Math.max(worstValue, ind.getObjectives().get(obj).getDouble());
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                // Reached by any enum constant not handled above.
                throw new IllegalArgumentException("unsupported selection strategy");
        }
        return worstValue;
    }

    /**
     * Finds the Objective key by name among the first archive individual's objectives, then reads
     * ind's value under that key. This works only if ind uses the same Objective instances. An
     * empty archive makes next() throw NoSuchElementException.
     */
    private double getObjectiveValue(Individual ind, String objName){
        for (Objective obj : this.archive.iterator().next().getObjectives().getKeys()) {
            if (obj.getName().equals(objName)) {
                return ind.getObjectives().get(obj).getDouble();
            }
        }
        throw new IllegalArgumentException("Objective " + objName + " does not exist.");
    }

    /**
     * Expects row 0 to hold numeric x values in columns 1 onward and each later row to hold a
     * label plus numeric y values of the same length.
     */
    private static void showResultsPlot (String [][] resultsData, String yLabel) {

        // build plot object
        Plot plotObj = new Plot();
        plotObj.setYLabel(yLabel);
        plotObj.setXLabel(resultsData[0][0]);
        plotObj.setSize(2000,1600);
        plotObj.setMarksStyle("dots");
        // The x range runs from the first to the last x value, which for checkQuality's table is 0
        // to 100.
        plotObj.setXRange(Double.parseDouble(resultsData[0][1]), Double.parseDouble(resultsData[0][resultsData[0].length-1]));

        // add data to plot obj: a data set a row, the x values in the first row
        for (int dataSet = 1; dataSet < resultsData.length; dataSet++) {
            // The data set index equals the row index, so legend labels match the row labels in
            // column 0.
            plotObj.addLegend(dataSet, resultsData[dataSet][0]);
            for (int i = 1; i < resultsData[0].length; i++) {
                // Passing true connects each point to the previous point of the same data set.
                plotObj.addPoint(dataSet, Double.parseDouble(resultsData[0][i]), Double.parseDouble(resultsData[dataSet][i]), true);
            }
        }

        // create plot frame and display data + plot object
        PlotFrame frame = new PlotFrame("", plotObj);
        frame.setTitle("Run-Time Embedding Results");
        frame.setVisible(true);
        // The frame is sized after it is made visible, so it resizes to 700 by 500 once shown.
        frame.setSize(700, 500);
        frame.setLocation(0, 0);

    }

    /**
     * Joins cells with tabs and rows with newlines, with no trailing newline, and overwrites the
     * target file because append is false.
     */
    private static void dumpResults (String [][] resultsData, String fileName, String path) {
        String data = "";
        for (int row = 0; row < resultsData.length; row++) {
            for (int column = 0; column < resultsData[row].length; column++) {
                data = data + resultsData[row][column];
                if (column != resultsData[row].length-1) data += "\t";
            }
            if (row != resultsData.length-1) data += "\n";
        }
        printToFile(data, fileName, path, false);
    }

    /**
     * Creates the directory if it is missing, ignoring mkdirs' result. Returns false after
     * printing the stack trace on any IOException.
     */
    public static boolean printToFile(String data, String fileName, String path, boolean append){
        File dir = new File(path);
        if(!dir.exists())
            dir.mkdirs();

        // Plain concatenation, so path must end with a separator: "out/" + "r.txt" gives
        // "out/r.txt", while "out" + "r.txt" gives "outr.txt".
        String out = path + fileName ;
        //output file
        try (FileWriter fw = new FileWriter(out, append)) {
            fw.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Marks a Guice binding; runtime retention lets Guice read it by reflection.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    public @interface XmlOutputFile {
    }

}
