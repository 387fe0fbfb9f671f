package evaluators.requirementBased;

import com.google.inject.Inject;

import evaluators.concrete.AbstractUncheckedEvaluator;
import evaluators.modules.EnergyEvaluatorModule;

import modules.InvasicSpecificationModule;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;

import properties.ArchitectureInvasicPropertyService;
import properties.ClusterPropertyService;
import properties.CommunicationInvasicPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;

/**
 * Objective is total energy: frequency-scaled processor energy plus bus energy for every message
 * and NoC energy for messages between clusters.
 */
public class EnergyEvaluator extends AbstractUncheckedEvaluator {

    public static int priority = PredictabilityEvaluator.priority + 1;
    private Specification specification;

    @Inject
    public EnergyEvaluator(SpecificationWrapper specification,
                           @Constant(namespace = EnergyEvaluatorModule.class, value = "objectiveName")
                           String objectiveName) {
        super(EnergyEvaluatorModule.createOwnObjectives(objectiveName));
        this.specification = specification.getSpecification();
    }

    @Override
    public Specification actualEvaluation(Specification implementation, Objectives objectives) {
        // Calculate the energy of the implementation
        double energyVal = 0;

        // Any run with bubble NoC enabled fails on the first evaluation.
        if (InvasicSpecificationModule.useNocBubble) {
            throw new IllegalArgumentException("The requirement-based energy evaluator does not support bubble NoC architectures");
        } else {
            // The result is rounded to six decimals before being stored, for example 0.0123456789
            // becomes 0.012346.
            energyVal = calculateEnergy_MeshNoC( specification, implementation);
        }

        //... search for own objective and set objective value
        objectives.add(ownObjectives.iterator().next(), Math.round(energyVal * 1000000d) / 1000000d);
        return implementation;
    }

    @Override
    public int getPriority() {
        return priority;
    }


    /**
     * Power is static plus dynamic times r³, and latency is the independent part plus the
     * dependent part divided by r. Example: static 1, dynamic 2, r 0.5, latencies 3 and 4 give
     * 1.25 × 11 = 13.75.
     */
    private double calcResEnergy(
            double dynamicPower,
            double staticPower,
            double maxFreqIndependentLatency,
            double maxFreqDependentLatency,
            double freqRate) {
        double frequencyScaledPower = staticPower + dynamicPower * Math.pow( freqRate, 3);
        double freqScaledLatency = maxFreqIndependentLatency + maxFreqDependentLatency / freqRate;
        return frequencyScaledPower * freqScaledLatency;
    }



    /**
     * routerEnergy is added after the pJ→J conversion, so it must already be in joules per bit. It
     * is charged for distance+1 routers, while wire energy is charged for distance links.
     */
    private double calcNocEnergy(double bits, int manhattandistance, double routerEnergy, double nocLinkLength ) {
        //Energy by bits and trace length and number of buffers
        double linkLength_mm = nocLinkLength * 1000;
        // Coefficients expect millimetres, so nocLinkLength is in metres. Example: 0.001 m over 2
        // hops gives 1.02 pJ per bit.
        double energyCom = (0.39 + 0.12 * linkLength_mm) * (manhattandistance+1 - 1);
        energyCom = energyCom / (1e12);

        //Energy by bits and MUX/Registers
        energyCom = energyCom + routerEnergy * (manhattandistance +1);

        // scale by the number of bits
        energyCom = energyCom * bits ;
        return energyCom;
    }


    /**
     * Example: busLinkLength 0.004 m gives 2 mm effective, 0.63 pJ per bit, and 6.3e-10 J for 1000
     * bits.
     */
    private double calcBusEnergy(double bits, int busLinkWidth, double busLinkLength ) {
        double wireDataRatio = 1; // ratio between used power wires and the whole power wire bit width.
        //Energy by bits and trace length and number of buffers
        int numWire = 1;
        double effectiveLinkLength = 0.5*busLinkLength; // A flit travels on average half of the bus
        effectiveLinkLength *= 1000; // calculation with the scaled effective trace length
        double messageBusEnergy = bits * (wireDataRatio * (0.39 + 0.12 * effectiveLinkLength)  * numWire);
        messageBusEnergy = messageBusEnergy / 1E12; // pJ -> J
        return messageBusEnergy;
    }


    private double calculateEnergy_MeshNoC(Specification specification, Specification implementation) {

        Architecture<Resource, Link> architecture = specification.getArchitecture();
        Application<Task,Dependency> application =  implementation.getApplication();
        double energySum = 0;

        //Calculate processor/static/core energy
        for (Task task : application) {
            if (TaskPropertyService.isProcess(task)) {
                double freqRate = ProcessInvasicPropertyService.getFrequencyRate(task);
                // Static power comes from the first mapping's target; with several mappings the
                // choice follows iteration order.
                double staticPower = ProcessorInvasicPropertyService.getStaticPower(implementation.getMappings().get(task).iterator().next().getTarget());
                // Max power includes static power, so only the remainder scales with frequency.
                double maxDynamicPower = ProcessInvasicPropertyService.getMaxPower(task) - staticPower;
                double maxFreqDependentLatency =  ProcessInvasicPropertyService.getWCET(task);
                // Time beyond the WCET is treated as frequency-independent.
                double maxFreqIndependentLatency = ProcessInvasicPropertyService.getActiveTime(task) - maxFreqDependentLatency;

                energySum += calcResEnergy(
                        maxDynamicPower,
                        staticPower,
                        maxFreqIndependentLatency,
                        maxFreqDependentLatency,
                        freqRate);
            }
        }

        //Calculate Energy by communication/network usage
        for (Task msg : application) {
            if (TaskPropertyService.isCommunication(msg)) {
                double payLoadBits = CommunicationInvasicPropertyService.getPayload(msg);

                // calculate the energy of the bus access
                double busLinkLength = ArchitectureInvasicPropertyService.getBusWireLength(architecture);
                int busBitWidth = ArchitectureInvasicPropertyService.getResourceBitWidth(architecture, ResourceInvasicPropertyService.ResourceTypes.Bus);
                energySum += calcBusEnergy(
                        payLoadBits, busBitWidth,
                        busLinkLength);

                // Calculate energy of NoC if the Producer and Consumer processes are not in the same cluster
                Task srcProcess = application.getPredecessors(msg).iterator().next();
                // Each message is taken to have one producer and one consumer; only the first of
                // each is used.
                Task targetProcess = application.getSuccessors(msg).iterator().next();

                // check if the source and target process are in the same cluster
                if (ClusterPropertyService.getTaskCluster(srcProcess) != ClusterPropertyService.getTaskCluster(targetProcess)){

                    // Based on the architecture: Hopcount
                    int maxHop = CommunicationInvasicPropertyService.getHopDistance(msg);

                    // Based on the architecture: routerEnergy
                    double routerEnergy = ArchitectureInvasicPropertyService.getRouterEnergyPerBit(architecture);

                    // Based on the Architecture Noc Link Length
                    double nocLinkLength = ArchitectureInvasicPropertyService.getNoclinkWireLength(architecture);

                    // Same-cluster messages pay only bus energy.
                    energySum += calcNocEnergy(
                            payLoadBits, maxHop,
                            routerEnergy, nocLinkLength);
                }
            }
        }
        return energySum;
    }
}
