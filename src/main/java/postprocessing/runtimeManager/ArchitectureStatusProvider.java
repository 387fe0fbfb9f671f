/*
 * Tracks how many slots are reserved on each processor and, for each sending endpoint, on each NoC
 * link of one architecture, so callers can reserve and free capacity while placing tasks and
 * messages. The constructor fixes which processors and link/source pairs are tracked; later calls
 * change only the counts, never the keys. Every query and update first validates its arguments
 * through checkProcessor or checkLink, which throw IllegalArgumentException for elements of the
 * wrong kind or from another architecture. Capacity is read from the processor's maximum slot
 * count or the link's maximum service level at call time, so those attributes must be set before
 * availability is queried or slots are occupied.
 */
package postprocessing.runtimeManager;

import java.util.HashMap;
import java.util.Map;

import net.sf.opendse.model.Architecture;
import net.sf.opendse.model.Link;
import net.sf.opendse.model.Models;
import net.sf.opendse.model.Resource;

import properties.LinkInvasicPropertyService;
import properties.NocLinkInvasicPropertyService;
import properties.ProcessorInvasicPropertyService;
import properties.ResourceInvasicPropertyService;

/**
 * This provides the next available slots on a resource for a given task and a
 * optionally on a link for a given message task
 */
public class ArchitectureStatusProvider implements IArchitectureStatusProvider {

	// reservedSlotCount map
	private HashMap<Resource, Integer> processor_reservedSlotCount_map;
	/**
	 * Keyed by link and then by the endpoint sending over it, so the two directions of one link
	 * keep separate counts.
	 */
	private HashMap<Link, Map<Resource, Integer>> link_linkSource_reservedSlotCount_map;

	ArchitectureStatusProvider(Architecture<Resource, Link> architecture) {

		processor_reservedSlotCount_map = new HashMap<Resource, Integer>();
		link_linkSource_reservedSlotCount_map = new HashMap<Link, Map<Resource, Integer>>();

		for (Models.DirectedLink directedLink : Models.getLinks(architecture)) {
			// Keys use the link instance held by the architecture, looked up by id from the
			// directed view.
			Link arch_link = architecture.getEdge(directedLink.getLink().getId());

			if (LinkInvasicPropertyService.isNocLink(arch_link)) {

				Resource src = directedLink.getSource();
				Resource dest = directedLink.getDest();

				// A link seen again in its other direction gets a fresh map with the same two zero
				// entries, so repeat visits change nothing; registering both endpoints lets either
				// one act as source.
				link_linkSource_reservedSlotCount_map.put(arch_link, new HashMap<Resource, Integer>());
				link_linkSource_reservedSlotCount_map.get(arch_link).put(src, 0);
				link_linkSource_reservedSlotCount_map.get(arch_link).put(dest, 0);
			}
		}

		for (Resource res : architecture.getVertices()) {
			if (ResourceInvasicPropertyService.isProcessor(res)) {
				processor_reservedSlotCount_map.put(res, 0);
			}
		}

	}

	protected void checkProcessor(Resource res) {
		if (!ResourceInvasicPropertyService.isProcessor(res))
			throw new IllegalArgumentException("Resource " + res.getId() + " is not a processor");

		// Catches a processor that belongs to a different architecture, which the kind check alone
		// would accept.
		if (!processor_reservedSlotCount_map.containsKey(res))
			throw new IllegalArgumentException("Resource " + res.getId() + " is not part of the given architecture.");
	}

	protected void checkLink(Link link, Resource sourceRes) {
		if (!LinkInvasicPropertyService.isNocLink(link))
			throw new IllegalArgumentException("Link " + link.getId() + " is not a noclink");

		if (!link_linkSource_reservedSlotCount_map.containsKey(link))
			throw new IllegalArgumentException("Link " + link.getId() + " is not part of the given architecture.");

		// The source must be one of the two endpoints registered for this link in the constructor.
		if (!link_linkSource_reservedSlotCount_map.get(link).containsKey(sourceRes))
			throw new IllegalArgumentException(
					"Resource " + sourceRes.getId() + " is not a source to link " + link.getId() + ".");
	}

	@Override
	public boolean clearArchitecture() {

		// Counts are reset in place; putting a value for an existing key is not a structural
		// change, so iterating the key set meanwhile does not throw
		// ConcurrentModificationException.
		for (Resource res : processor_reservedSlotCount_map.keySet()) {
			processor_reservedSlotCount_map.put(res, 0);
		}

		for (Link link : link_linkSource_reservedSlotCount_map.keySet()) {
			for (Resource srcRes : link_linkSource_reservedSlotCount_map.get(link).keySet())
				link_linkSource_reservedSlotCount_map.get(link).put(srcRes, 0);
		}
		return true;
	}

	@Override
	public int getNumberReservedSlots(Resource res) {
		checkProcessor(res);
		return processor_reservedSlotCount_map.get(res);
	}

	@Override
	public int getNumberAvailableSlots(Resource res) {
		checkProcessor(res);
		// With a maximum of 10 slots and 3 reserved this returns 7.
		return ProcessorInvasicPropertyService.getMaximumNumOfSlots(res) - processor_reservedSlotCount_map.get(res);
	}

	@Override
	public boolean occupy(Resource res, int numSlots) {
		checkProcessor(res);

		int numReservedSlots = processor_reservedSlotCount_map.get(res);
		// Example: 8 reserved plus a request of 3 gives 11 > 10 and throws, while a request of 2
		// reaches exactly 10 and is accepted; on failure the count is left unchanged.
		if (numReservedSlots + numSlots > ProcessorInvasicPropertyService.getMaximumNumOfSlots(res)) {
			throw new IllegalArgumentException(
					"The number of requested slots on resource " + res.getId() + " is higher than the number of available slots on it.");
		}

		processor_reservedSlotCount_map.put(res, numReservedSlots + numSlots);
		return true;
	}

	@Override
	public boolean release(Resource res, int numSlots) {
		checkProcessor(res);

		int numReservedSlots = processor_reservedSlotCount_map.get(res);
		// Releasing 3 while only 2 are reserved throws, so the count cannot drop below zero
		// through a release.
		if (numReservedSlots < numSlots) {
			throw new IllegalArgumentException(
					"The number of to-be-released slots on resource " + res.getId() + " is higher than the number of reserved slots on it.");
		}

		processor_reservedSlotCount_map.put(res, numReservedSlots - numSlots);
		return true;
	}

	@Override
	public int getNumberReservedSlots(Link link, Resource sourceRes) {
		checkLink(link, sourceRes);

		return link_linkSource_reservedSlotCount_map.get(link).get(sourceRes);
	}

	@Override
	public int getNumberAvailableSlots(Link link, Resource sourceRes) {
		checkLink(link, sourceRes);

		// Availability is per direction: traffic from one endpoint does not reduce what the other
		// endpoint may still reserve on the same link.
		return NocLinkInvasicPropertyService.getMaxServiceLevel(link) - link_linkSource_reservedSlotCount_map.get(link).get(sourceRes);
	}

	@Override
	public boolean occupy(Link link, Resource sourceRes, int numSlots) {
		checkLink(link, sourceRes);

		int numReservedSlots = link_linkSource_reservedSlotCount_map.get(link).get(sourceRes);
		// Same bound as for processors, but checked against the link's maximum service level for
		// this source only.
		if (numReservedSlots + numSlots > NocLinkInvasicPropertyService.getMaxServiceLevel(link)) {
			throw new IllegalArgumentException(
					"The number of requested slots on link " + link.getId() + " is higher than the number of available slots on it.");
		}

		link_linkSource_reservedSlotCount_map.get(link).put(sourceRes, numReservedSlots + numSlots);
		return true;
	}

	@Override
	public boolean release(Link link, Resource sourceRes, int numSlots) {
		checkLink(link, sourceRes);

		int numReservedSlots = link_linkSource_reservedSlotCount_map.get(link).get(sourceRes);
		if (numReservedSlots < numSlots) {
			throw new IllegalArgumentException(
					"The number of to-be-released slots on link " + link.getId() + " is higher than the number of reserved slots on it.");
		}

		link_linkSource_reservedSlotCount_map.get(link).put(sourceRes, numReservedSlots - numSlots);
		return true;
	}

}
