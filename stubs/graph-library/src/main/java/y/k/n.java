// Stand-in for the graph drawing library (y.*): the state value of a node.
package y.k;

/**
 * The state value of a node, handed between nodes by the graph (y.j.vc ik / xj).
 */
public class n {
}
