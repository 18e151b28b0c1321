// Stand-in for the analysis engine's highlight helpers (com.garravik.atlas.core.highlight): only imported by the shell's init code.
package com.garravik.atlas.core.highlight;

/**
 * Highlighting helpers; the shell imports the name, the stand-in offers no members.
 */
public final class H {
	private H() {
	}
}
