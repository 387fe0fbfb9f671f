package encoding.requirementBased.variables;

/*
 * Marker interface for all variables that are used in the clustering process.
 */
public interface ClusteringVariable {

}
