// Stand-in for the analysis engine's licensing (com.garravik.atlas.core.licensing): the refusal of licensed work.
package com.garravik.atlas.core.licensing;

/**
 * Thrown when licensed work is asked for without a valid licence.
 */
public class AtlasLicenseException extends Exception {
	private static final long serialVersionUID = 1L;

	/** Creates the exception for the licence state. */
	public AtlasLicenseException(LicenseStatus status) {
		super("Atlas licence: " + status);
	}
}
