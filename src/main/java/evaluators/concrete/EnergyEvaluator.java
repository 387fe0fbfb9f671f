/*
 * Computes the total energy of an implementation as the sum of a per-task computation term and a
 * per-message communication term, and reports it, rounded to six decimals, as the first own
 * objective. The static flag InvasicSpecificationModule.useNocBubble selects the model. The bubble
 * variant charges each message by the Manhattan distance between the positions of its sender and
 * receiver, while the mesh variant walks the routers, buses and NoC links of the message's routing
 * graph. Both variants use calcResEnergy for tasks.
 */
package evaluators.concrete;

import com.google.inject.Inject;

import evaluators.modules.EnergyEvaluatorModule;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import modules.InvasicSpecificationModule;

import net.sf.opendse.model.Application;
import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Dependency;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Mapping;
import net.sf.opendse.model.Mappings;
import net.sf.opendse.model.Resource;
import net.sf.opendse.model.Specification;
import net.sf.opendse.model.Task;
import net.sf.opendse.model.properties.TaskPropertyService;
import net.sf.opendse.optimization.SpecificationWrapper;

import org.opt4j.core.Objectives;
import org.opt4j.core.start.Constant;

import properties.BusInvasicPropertyService;
import properties.CommunicationInvasicPropertyService;
import properties.LinkInvasicPropertyService;
import properties.NocBubbleNocPropertyService;
import properties.NocBubbleProcessorPropertyService;
import properties.NocLinkInvasicPropertyService;
import properties.ProcessInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;
import properties.RouterPropertyService;

/**
 * Evaluates energy consumption for computation and communication.
 */
public class EnergyEvaluator extends AbstractUncheckedEvaluator {

	public static int priority = Math.max(SlotReservationChecker.priority, PredictabilityEvaluator.priority) + 1;
	
	@Inject
	public EnergyEvaluator(SpecificationWrapper wrapper,
			@Constant(value = "objectiveName", namespace = EnergyEvaluatorModule.class) String objectiveName) {
		super(EnergyEvaluatorModule.createOwnObjectives(objectiveName));
	}


	@Override
	public Specification actualEvaluation(Specification implementation, Objectives objectives) {
            
		double energyVal =0;
                if (InvasicSpecificationModule.useNocBubble) energyVal = calculateEnergy_BubbleNoC(implementation);
                else                                        energyVal = calculateEnergy_MeshNoC(implementation);
                // Rounds to the nearest multiple of 1e-6; for example, 0.12345678 becomes
                // 0.123457.
                energyVal = Math.round(energyVal * 1e6)/1e6; // 6 digit precision for energy
		objectives.add(ownObjectives.iterator().next(), energyVal);

		return implementation;
	}

	@Override
	public int getPriority() {
		return priority;
	}

    /**
     * Energy of one task is frequency-scaled power times frequency-scaled latency, and only the
     * frequency-dependent part of the latency stretches as the rate drops. For example, static 1,
     * dynamic 2, rate 0.5 and latencies 2 and 4 give (1 + 2*0.125) * (2 + 8) = 12.5.
     */
    private double calcResEnergy(double dynamicPower, double staticPower, double maxFreqIndependentLatency, 
            double maxFreqDependentLatency, double freqRate) {
        // dynamic power scales cubically with the frequency rate
        double frequencyScaledPower = staticPower + dynamicPower * Math.pow(freqRate, 3);
        double freqScaledLatency = maxFreqIndependentLatency + maxFreqDependentLatency/freqRate;
        return frequencyScaledPower * freqScaledLatency;
    }


    /**
     * Per bit, the wire term (0.39 + 0.12 per mm) pJ is charged once per hop, that is
     * manhattandistance times, and the router term once per router on the path, that is
     * manhattandistance + 1 times. Only the wire term is converted from pJ, so routerEnergy has to
     * be in joules per bit already. For example, a 1 mm wire at distance 2 gives 2 * 0.51 pJ =
     * 1.02e-12 J plus 3 * routerEnergy, all multiplied by bits.
     */
    private double calcNocEnergy(double bits, int manhattandistance, double routerEnergy, double nocLinkLength) {
        double linkLength_mm = nocLinkLength * 1000; 
        double energyCom = (0.39 + 0.12 * linkLength_mm) * (manhattandistance + 1 - 1);
        energyCom /= 1e12; // from pJ to J
        energyCom += routerEnergy * (manhattandistance + 1);
        energyCom *= bits;
        return energyCom;
    }

    /**
     * Charges the per-bit wire energy (0.39 + 0.12 per mm) pJ over half the bus wire length, times
     * the bit count, converted to joules. For example, a 0.004 m wire gives 2 mm and 0.63 pJ per
     * bit, so 100 bits cost 6.3e-11 J.
     */
    private double calcBusEnergy(double bits, int busLinkWidth, double busLinkLength) {
            double wireDataRatio = 1.0;
            int    numWire    = 1;
        double effectiveLinkLength = 0.5 * busLinkLength;
        effectiveLinkLength *= 1000;
        double messageBusEnergy = bits * (wireDataRatio * (0.39 + 0.12 * effectiveLinkLength) * numWire);
        messageBusEnergy /= 1e12;
        return messageBusEnergy;
    }

    
    
    /**
     * Bubble-NoC variant: computation energy for every mapping, grouped by target resource, then
     * communication energy from the distances between positions.
     */
    private double calculateEnergy_BubbleNoC(Specification implementation){
        Map<Task, Resource> taskResourceMap = new HashMap<Task, Resource>();
        double energySum = 0.0;
        HashSet<Resource> resSet = new HashSet<Resource>();
            
        Mappings<Task, Resource> bindings = implementation.getMappings();
            // Collects each distinct target first, so every resource's mappings are visited once.
            for (Iterator<Mapping<Task, Resource>> iterator = bindings.iterator(); iterator.hasNext();) {
                    final Mapping<Task, Resource> mapping = iterator.next();
                    resSet.add(mapping.getTarget());
            }

            for(Resource res: resSet){
                    Collection<Mapping<Task, Resource>> bind = implementation.getMappings().get(res);
                    for (Mapping<Task, Resource> b : bind) {
                            Task task = b.getSource();

                            double freqRate = ProcessInvasicPropertyService.getFrequencyRate(task);
                            double staticPower = ProcessorInvasicPropertyService.getStaticPower(b.getTarget());
                            // The dynamic share is the task's maximum power minus the processor's
                            // static power; the frequency-independent latency is the part of the
                            // active time that exceeds the WCET.
                            double maxDynamicPower = ProcessInvasicPropertyService.getMaxPower(task) - staticPower;
                            double maxFreqDependentLatency = ProcessInvasicPropertyService.getWCET(task);
                            double maxFreqIndependentLatency = ProcessInvasicPropertyService.getActiveTime(task) - maxFreqDependentLatency;
                            energySum += calcResEnergy(maxDynamicPower, staticPower, maxFreqIndependentLatency, 
                                    maxFreqDependentLatency, freqRate);
                        // If a task has several mappings, the one visited last decides where its
                        // messages start or end.
                        taskResourceMap.put(task, b.getTarget());
                    } 
            } 

            // get communication energy
            Application<Task, Dependency> application = implementation.getApplication();
            for (Task msg : application.getVertices()) {
                if (TaskPropertyService.isCommunication(msg)) {
                    double payLoadBits = CommunicationInvasicPropertyService.getPayload(msg);
                    // get source and target nodes for message
                    Resource srcRes = taskResourceMap.get(application.getPredecessors(msg).iterator().next());
                    // Only the first predecessor and the first successor are used as the message's
                    // endpoints.
                    Resource targetRes = taskResourceMap.get(application.getSuccessors(msg).iterator().next());

                    // calculate manhattan distance
                    int x1 = NocBubbleProcessorPropertyService.getXposition(srcRes);
                    int y1 = NocBubbleProcessorPropertyService.getYposition(srcRes);
                    int x2 = NocBubbleProcessorPropertyService.getXposition(targetRes);
                    int y2 = NocBubbleProcessorPropertyService.getYposition(targetRes);
                    int manhattandistance = Math.abs(x1-x2) + Math.abs(y1-y2);
                    // A sender and receiver at the same position cost no communication energy.
                    if (manhattandistance!=0){
                        // calculate communication energy
                        double lWire = 0.0;
                        double energyPerRouter =0.0; 
                        boolean found = false;
                        // take wire length and router energy from the first NoC bubble resource
                        for(Resource res: implementation.getArchitecture()){
                            // The first NoC bubble resource in the architecture's iteration order
                            // supplies the wire length and router energy for every message.
                            if (NocBubbleNocPropertyService.isNocBubble(res)){
                                lWire = NocBubbleNocPropertyService.getLinkWireLength(res);
                                energyPerRouter = NocBubbleNocPropertyService.getRouterEnergyPerBit(res);
                                found = true;
                                break;
                            }
                        }
                        // Without such a resource both values stay 0.0, so the message adds
                        // nothing after the error is printed.
                        if (!found) System.err.println("Resource NoC bubble is not found");
                        energySum += calcNocEnergy(payLoadBits, manhattandistance, energyPerRouter, lWire);
                    }
                }
            } // end of for (msg in application.getVertices)

            return energySum;
    }
    
    
    /**
     * Mesh-NoC variant: computation energy only for tasks on processor resources, then
     * communication energy summed over each message's routing graph.
     */
    private double calculateEnergy_MeshNoC(Specification implementation) {
        Map<Task, Resource> taskResourceMap = new HashMap<Task, Resource>();
        double energySum = 0.0;
        // energy consumption for each resource
        for(Resource res: implementation.getArchitecture().getVertices()) {
            if (ResourceInvasicPropertyService.isProcessor(res)) {
                Collection<Mapping<Task, Resource>> bind = implementation.getMappings().get(res);
                for (Mapping<Task, Resource> b : bind) {
                    Task task = b.getSource();

                    // for calculating Energy consumption based on parameters of MPSoC
                    double freqRate = ProcessInvasicPropertyService.getFrequencyRate(task);
                    double staticPower = ProcessorInvasicPropertyService.getStaticPower(b.getTarget());
                    double maxDynamicPower = ProcessInvasicPropertyService.getMaxPower(task) - staticPower;
                    double maxFreqDependentLatency = ProcessInvasicPropertyService.getWCET(task);
                    double maxFreqIndependentLatency = ProcessInvasicPropertyService.getActiveTime(task) - maxFreqDependentLatency;
                    energySum += calcResEnergy(maxDynamicPower, staticPower, maxFreqIndependentLatency, maxFreqDependentLatency, freqRate);
                    taskResourceMap.put(task, b.getTarget());
                } 
            } 
        }

        // get communication energy
        Application<Task, Dependency> application = implementation.getApplication();
        for (Task msg : application.getVertices()) {
            if (TaskPropertyService.isCommunication(msg)) {
                // The routing graph holds the routers, buses and links the message passes through,
                // so each of them contributes once per message.
                Architecture<Resource, Link> route = implementation.getRoutings().get(msg);
                double payLoadBits = CommunicationInvasicPropertyService.getPayload(msg);
		
		// calculate router parameters along the message flow
                for (Resource res : route.getVertices()) {
                    // A router costs a fixed energy per bit of payload, with no distance term.
                    if (ResourceInvasicPropertyService.isRouter(res))
                        energySum += payLoadBits * RouterPropertyService.getEnergyPerBit(res);
                    // calculate bus parameters along the message flow
                    else if (ResourceInvasicPropertyService.isBus(res)) {
                        double busLinkLength = BusInvasicPropertyService.getWireLength(res);
                        int busBitWidth =  ResourceInvasicPropertyService.getBitWidth(res);
                        energySum += calcBusEnergy(payLoadBits, busBitWidth, busLinkLength);
                    }
                }
                
		// calculate link parameters along the message flow
                for (Link l : route.getEdges()) {
                        // Only NoC links are charged; other edges of the routing graph add
                        // nothing.
                        if (LinkInvasicPropertyService.isNocLink(l)) {
                                double linkLength = NocLinkInvasicPropertyService.getWireLength(l); // In m
                                // For example, 0.002 m gives 2 mm and 0.63 pJ per bit; the two
                                // divisions by 1e6 together turn pJ into J.
                                double energy = payLoadBits * ((0.39 + 0.12*linkLength*1e3)) / 1e6;
                                energySum += energy/1e6; // together with the division above: pJ to J
                        }
                }
            } // end of for (msg in application.getVertices)
        }
        return energySum;
    }
}
