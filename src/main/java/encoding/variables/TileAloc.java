package encoding.variables;

import net.sf.opendse.encoding.variables.Variable;

/**
 * Variable for a tile, identified by its id.
 */
@SuppressWarnings("serial")
public class TileAloc extends Variable {

	protected TileAloc(String tileId) {
		super(tileId);
	}

	/**
	 * Returns the tile id given to the constructor.
	 */
	public String getRouter() {
		return (String) super.get(0);
	}
}
