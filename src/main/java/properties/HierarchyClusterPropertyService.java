package properties;

import net.sf.opendse.model.Resource;
import net.sf.opendse.model.properties.AbstractPropertyService;

/**
 * Contains static methods to check and compute the properties of hierarchy
 */
public class HierarchyClusterPropertyService extends AbstractPropertyService {

	/**
	 * Rejects any resource that is not a tile, and names its id in the message.
	 */
	protected void checkResource(Resource res) {
		if (!ResourceInvasicPropertyService.isTile(res))
			throw new IllegalArgumentException("Resource " + res.getId()
					+ " is not a tile");
	}

}
