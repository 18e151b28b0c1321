package com.garravik.atlas.ui.viewer.graph;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import y.j.vc;

/**
 * The registry of the graphs shown, keyed by the id of the view that shows them.
 */
public class YEdResources {
	private static final YEdResources INSTANCE = new YEdResources();
	private final Map<UUID, vc> graphs = new ConcurrentHashMap<>();

	/** Returns the registry. */
	public static YEdResources getInstance() {
		return INSTANCE;
	}

	/** Records the graph shown by the displayer with the given id. */
	public void addToGEMap(UUID id, vc graph) {
		graphs.put(id, graph);
	}

	/** Returns the graph last recorded for the id, or null. */
	public vc getGraph(UUID id) {
		return graphs.get(id);
	}
}
