// Stand-in for the analysis engine's licensing (com.garravik.atlas.core.licensing): the licence state, which always refuses.
package com.garravik.atlas.core.licensing;

/**
 * The states of the licence that refuse licensed work. The stand-in holds no licence and offers no way to enter one,
 * so its state is always {@link #NOT_ENTERED}.
 */
public enum LicenseStatus {
	NOT_ENTERED, NOT_VALID, EXPIRED, NEED_UPGRADE;

	/** @return the current licence state */
	public static LicenseStatus current() {
		return NOT_ENTERED;
	}

	/**
	 * Checks the licence before licensed work; every state here refuses.
	 *
	 * @throws AtlasLicenseException always, with the current state
	 */
	public static void check() throws AtlasLicenseException {
		throw new AtlasLicenseException(current());
	}
}
