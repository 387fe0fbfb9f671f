/*
 * Computes, for each process of a candidate implementation, an active time and the number of
 * scheduling-interval slots it needs, stores both as task properties, and marks the implementation
 * infeasible when the slots summed over any cluster exceed the processor's slot maximum. evaluate
 * drives the flow: getProcessActiveTime adds WCET and memory read/write latency, then
 * getNumProcessorSlot reads that stored active time back and activeTime2SI turns it into a slot
 * count. Architecture parameters and WCET mappings come from the specification captured at
 * construction, while the processes iterated come from the implementation.
 */
package evaluators.requirementBased;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Communication;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.ImplementationEvaluator;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.Objectives;

import properties.ArchitectureInvasicPropertyService;
import properties.ClusterPropertyService;
import properties.CommunicationInvasicPropertyService;
import properties.ImplementationPropertyService;
import properties.MappingInvasicPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.TaskInvasicPropertyService;

public class ClusteringChecker implements ImplementationEvaluator {
    /**
     * Returned by getPriority; as a public static field, changing it affects every instance.
     */
    public static int priority = 0;

    private Specification specification;

    @Inject
    public ClusteringChecker(SpecificationWrapper specification){
        // Kept so architecture parameters and WCET mappings are read from the full specification
        // rather than from each implementation.
        this.specification = specification.getSpecification();
    }

    @Override
    public Specification evaluate(Specification implementation, Objectives objectives) {
        // calculate the minimum number of slots for each of the processes
        for (Task task : implementation.getApplication().getVertices()){
            if (TaskPropertyService.isProcess(task)){
                // number of required cores from the maximum number of neighbors + 1
                ProcessorInvasicPropertyService.ProcessorTypes procType = ClusterPropertyService.getClusterProcessorRequirement(task);
                // A process with 3 neighbours counts as 4 active cores, which selects the memory
                // access latency used for its messages.
                int numActiveCores = 1 + ClusterPropertyService.getClusterMaxNeighborCount(task);
                // The specification, not the implementation, is passed here, so the WCET comes
                // from the specification's mappings.
                double activeTime = getProcessActiveTime(task, specification, procType, numActiveCores);
                // set the active time of the process
                ProcessInvasicPropertyService.setActiveTime(task, activeTime);
                // calculate and set the required number of slots
                int numSlots = getNumProcessorSlot(task, specification.getArchitecture(),procType);
                // Must follow setActiveTime, because getNumProcessorSlot reads the active time
                // back from the task property.
                ProcessInvasicPropertyService.setNumSIslots(task, numSlots);
            }
        }
        // Runs only after the loop, so every process in every cluster already has its slot count;
        // it can only set the flag to false, never back to true.
        if (!isClusteringFeasible(specification, implementation)){
            ImplementationPropertyService.setFeasible(implementation, false);
        }
        return implementation;
    }

    /**
     * For each process, sums the slots of all processes sharing its cluster ID and compares that
     * sum with the slot maximum of the process's required processor type; returns false on the
     * first cluster that overflows, true otherwise.
     */
    private static boolean isClusteringFeasible(Specification specification, Specification implementation){
        Set<Integer> checkedClusters = new HashSet<>();
        for (Task task : implementation.getApplication().getVertices()){
            if (TaskPropertyService.isProcess(task)){
                int clusterID = ClusterPropertyService.getTaskCluster(task);
                ProcessorInvasicPropertyService.ProcessorTypes procType = ClusterPropertyService.getClusterProcessorRequirement(task);
                int slotCount = 0 ;
                for (Task t : implementation.getApplication().getVertices()){
                    if (TaskPropertyService.isProcess(t) && ClusterPropertyService.getTaskCluster(t) == clusterID){
                        // add the required number of slots for the process
                        slotCount += ProcessInvasicPropertyService.getNumSIslots(t);
                    }
                }
                // check if the number of slots exceeds the maximum number of slots of the resource
                if (slotCount > ArchitectureInvasicPropertyService.getProcessorMaximumNumOfSlots(specification.getArchitecture(),procType)){
                    // there is not enough cores to run all the processes of the cluster based on the task period
                    return false;
                }
                checkedClusters.add(clusterID);
            }
        }
        return true;
    }

    /**
     * Returns the WCET of the first mapping whose target has the requested processor type; throws
     * if the task is not a process or no mapping matches.
     */
    public static double getProcessWCET(Specification implementation, Task task, ProcessorInvasicPropertyService.ProcessorTypes procType){
        if (!TaskPropertyService.isProcess(task)){
            throw new IllegalArgumentException("Task " + task.getId() + " is not a process.");
        }
        // get the correct wcet
        for (Mapping<Task,Resource> mapping : implementation.getMappings().get(task)){
            if (procType.equals(ProcessorInvasicPropertyService.getProcessorType(mapping.getTarget()))){
                return MappingInvasicPropertyService.getWCET(mapping);
            }
        }
        throw new IllegalArgumentException("No mapping found for task " + task.getId() + " on resource type " + procType);
    }

    /**
     * Active time is the WCET plus, for each Communication predecessor (read) and successor
     * (write), latency cycles times clock cycle duration; e.g. WCET 2e-3 with one 40-cycle input
     * at 1e-9 per cycle gives 2.00004e-3.
     */
    public static double getProcessActiveTime(Task task, Specification implementation, ProcessorInvasicPropertyService.ProcessorTypes procType, int numActiveProcessors) {
        Architecture<Resource, Link> architecture = implementation.getArchitecture();
        double activeTime = 0;

        // add the estimated wcet
        activeTime += getProcessWCET(implementation, task, procType);

        double clockCycleDuration = ArchitectureInvasicPropertyService.getProcessorClockCycleDuration(architecture, procType);

        // add the communication time to read data from memory
        for (Task msg : implementation.getApplication().getPredecessors(task)) {
            if (msg instanceof Communication) {
                double payLoadBitCount = CommunicationInvasicPropertyService.getPayload(msg);
                int memAccessCycles = ArchitectureInvasicPropertyService.getMemoryDataAccessLatencyCycles(architecture, numActiveProcessors, payLoadBitCount);
                activeTime += memAccessCycles * clockCycleDuration;
            }
        }
        // add the communication time to write data to memory
        for (Task msg : implementation.getApplication().getSuccessors(task)) {
            if (msg instanceof Communication) {
                double payLoadBitCount = CommunicationInvasicPropertyService.getPayload(msg);
                int memAccessCycles = ArchitectureInvasicPropertyService.getMemoryDataAccessLatencyCycles(architecture, numActiveProcessors, payLoadBitCount);
                activeTime += memAccessCycles * clockCycleDuration;
            }
        }
        return activeTime;
    }

    /**
     * Reads the active time stored on the task, so setActiveTime must already have been called for
     * it.
     */
    public static int getNumProcessorSlot(Task task, Architecture<Resource, Link> specArchitecture, ProcessorInvasicPropertyService.ProcessorTypes procType){
        if (!TaskPropertyService.isProcess(task)){
            throw new IllegalArgumentException("Task " + task.getId() + " is not a process.");
        }
        double activeTime = ProcessInvasicPropertyService.getActiveTime(task);
        double period = TaskInvasicPropertyService.getPeriod(task);
        double SI = ArchitectureInvasicPropertyService.getProcessorSchedulingInterval(specArchitecture, procType);
        double SI_OS = ArchitectureInvasicPropertyService.getProcessorOsSchedulingInterval(specArchitecture, procType);
        int maxNumSlot = ArchitectureInvasicPropertyService.getProcessorMaximumNumOfSlots(specArchitecture, procType);
        int numSlots = activeTime2SI(activeTime, period, SI, SI_OS, maxNumSlot);
        return numSlots;
    }

    /**
     * Finds the smallest i in 1..kmax for which i slots per core period cover the active time
     * within the task period. In the partial last period the task is assumed to hold the last i of
     * the kmax slots, so only max(lastPeriodSlots-(kmax-i),0) count. Example: kmax 4, si 1, siOS
     * 0.25, period 12 gives core period 5, 2 full periods, remainder 2 and 1 fitting slot; i=1..4
     * yield 2, 4, 6, 9, so an active time of 5 needs 3 slots.
     */
    private static int activeTime2SI(double activeTime, double taskPeriod, double si, double siOS, int kmax){
        double core_period = kmax * ( si + siOS);
        // Truncating both periods to nine decimal places keeps floating-point noise from shifting
        // the floor of their ratio.
        core_period = Math.floor(core_period * 1e9) / 1e9;
        double task_period = Math.floor(taskPeriod * 1e9) / 1e9;

        double numFullPeriods = Math.floor(task_period / core_period);
        double remTimeLastPeriod = task_period - (numFullPeriods * core_period);
        // smallest number of slots per core period that covers the active time
        Integer numSlots = null;
        for (int i=1 ; i<= kmax; i++) {
            double taskTime = (numFullPeriods * si * i);
            // last not fully executed period
            int lastPeriodSlots = (int) Math.floor(remTimeLastPeriod / (si + siOS));
            int taskSlots = Math.max(lastPeriodSlots - (kmax - i), 0);
            taskTime += taskSlots * si;

            if ( taskTime >= activeTime) {
                numSlots = i;
                break;
            }
        }

        // The kmax+1 result exceeds the slot maximum by itself, so the cluster check fails for any
        // cluster of that processor type containing this process.
        if (numSlots == null){
            // tasks requires more than k_max slots.
            numSlots = kmax + 1; // mapping infeasible
        }
        return numSlots;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
