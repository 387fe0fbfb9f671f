package utilities;

import edu.uci.ics.jung.graph.Graph;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * This class provides the required functions for analysing a graph
 * 
 *
 */
public class GraphUtilities {
	
	/**
	 * Perform a depth first search starting from vertex {@code v}
	 * 
	 * @param v
	 * 				vertex to start the DFS from
	 * @param graph
	 * 				the specified graph 
	 * @param completed
	 * 				the completed nodes 
	 * @param pathLinkedList
	 * 				path to vertex {@code v}
	 * @param allPathLinkedList
	 * 				all paths to current sink nodes
	 * @return
	 * 				path to vertex {@code v}
	 */
	private static <V,E> LinkedList<V> dfs(V v, Graph<V,E> graph, Set<V> completed, LinkedList<V> pathLinkedList, LinkedList<LinkedList<V>> allPathLinkedList ) {
		pathLinkedList.add(v);
		int successors = graph.getSuccessorCount(v);
		if (successors == 0) {
			// A sink closes the current path. The list object itself is stored, so later changes
			// to it show up in the result.
			allPathLinkedList.add(pathLinkedList);			
		}
		for (V node: graph.getSuccessors(v)) {
			// At a fork each child extends its own copy of the path. A single successor extends
			// the same list in place.
			if (successors > 1) {							// fork source node: create a new copy of pathLinkedList for each child
				dfs(node, graph, completed, new LinkedList<V>(pathLinkedList), allPathLinkedList);
			} else {										// regular node, single parent: add current child to current parent path
				dfs(node, graph, completed, pathLinkedList, allPathLinkedList);
			}
		}
		completed.add(v);
		return pathLinkedList;
	}

	/**
	 * Find all paths from source nodes (zero predecessor count) to sink nodes (zero successor count) in {@code graph}.
	 *  
	 * @param graph
	 * 				the specified graph 
	 * @return
	 * 				all the paths of {@code graph}
	 */
	public static <V,E> LinkedList<LinkedList<V>> findPaths (Graph<V,E> graph){
		LinkedList<LinkedList<V>> allPathLinkedList = new LinkedList<LinkedList<V>>();
		LinkedList<V>  sourceNodes = new LinkedList<V>();
		Set<V> completed = new HashSet<V>();
		for (V v: graph.getVertices()) {
			// Vertices with no predecessors start the paths. A vertex reachable through several
			// predecessors is walked once per incoming path, so the path count can grow quickly.
			if (graph.getPredecessorCount(v)==0) {
				sourceNodes.add(v);
			}
		}
		for (V v: sourceNodes) {
			LinkedList<V> list = new LinkedList<V>();
			dfs(v, graph, completed, list, allPathLinkedList);
		}
		return allPathLinkedList;
	}
}
