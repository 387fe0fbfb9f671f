package postprocessing.runtimeManager;

import net.sf.opendse.model.Link;
import net.sf.opendse.model.Resource;

/**
 * Specify general functionalities for an architecture status provider
 */
public interface IArchitectureStatusProvider {

	/**
	 * Resets every reserved count to zero but keeps the same processors and links. In
	 * ArchitectureStatusProvider this and the occupy/release methods always return true. Requests
	 * that are invalid or exceed capacity throw IllegalArgumentException instead of returning
	 * false.
	 */
	public boolean clearArchitecture();

	// ************** Processor and reservedSlots ***************

	/**
	 * Provides the number of reserved slots on a resource
	 * 
	 * @param res
	 */
	public int getNumberReservedSlots(Resource res);

	/**
	 * Provides the number of available slots on a resource
	 * 
	 * @param res
	 */
	public int getNumberAvailableSlots(Resource res);

	/**
	 * Commit the usage of X slots on a resource
	 * 
	 * @param res
	 * @param numSlots
	 */
	public boolean occupy(Resource res, int numSlots);

	/**
	 * Free the usage of X slots on a resource
	 * 
	 * @param res
	 * @param numSlots
	 */
	public boolean release(Resource res, int numSlots);

	// ***************** Link and reservedSlots **********************
	/**
	 * provides the number of reserved slots on a link for a given source
	 * resource
	 * 
	 * @param link
	 * @param sourceRes
	 */
	public int getNumberReservedSlots(Link link, Resource sourceRes);

	/**
	 * provides the number of available slots on a link for a given source
	 * resource
	 * 
	 * @param link
	 * @param sourceRes
	 */
	public int getNumberAvailableSlots(Link link, Resource sourceRes);

	/**
	 * commit the usage of X slots on a link from the sourceRes
	 * 
	 * @param link
	 * @param sourceRes
	 * @param numSlots
	 */
	public boolean occupy(Link link, Resource sourceRes, int numSlots);

	/**
	 * free the previously committed usage of X slots on a link from the
	 * sourceRes
	 * 
	 * @param link
	 * @param sourceRes
	 * @param numSlots
	 */
	public boolean release(Link link, Resource sourceRes, int numSlots);

}
