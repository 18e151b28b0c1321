// Stand-in for the analysis engine's result accuracy (com.garravik.atlas.core.db): only imported by the shells' init code.
package com.garravik.atlas.core.db;

/**
 * Accuracy of analysis results. The shells import its members; the stand-in has none.
 */
public final class Accuracy {
	private Accuracy() {
	}
}
