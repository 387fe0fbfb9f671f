/*
 * Static factories that build a new TileExplore or TileAloc variable from a tile id.
 */
package encoding.variables;

public class VariablesInvasic {

	public static TileExplore getTileExploreVar(String tileId) {
		return new TileExplore(tileId);
	}

	public static TileAloc getTileAlocVar(String tileId) {
		return new TileAloc(tileId);
	}

}
