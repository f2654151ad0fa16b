package core.clustering;

/**
 * Marker interface for biclusterings.
 * 
 * A biclustering simultaneously clusters rows and columns of a data matrix.
 * A biclustering lets you assign each row and each column to a different cluster.
 */
public interface Biclustering {

}
