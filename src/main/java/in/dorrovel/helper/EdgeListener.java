/*
 * Single-method callback told which of four edges, as an Edge value, has changed.
 */
package in.dorrovel.helper;

public interface EdgeListener {
	void onEdgeChanged(Edge edge);
	enum Edge {
		TOP, BOTTOM, LEFT, RIGHT
	}
}
