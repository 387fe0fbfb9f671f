package encoding.variables;

import net.sf.opendse.encoding.variables.Variable;
import net.sf.opendse.model.Resource;

/**
 * Variable for a tile, identified by its id.
 */
@SuppressWarnings("serial")
public class TileExplore extends Variable {

	protected TileExplore(String tileId) {
		super(tileId);
	}

	public Resource getRouter() {
		return (Resource) super.get(0);
	}
}
