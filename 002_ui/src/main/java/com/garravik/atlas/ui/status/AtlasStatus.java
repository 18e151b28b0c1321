package com.garravik.atlas.ui.status;

/**
 * The state of the Atlas index and licence that a status message reports.
 */
public enum AtlasStatus {
	/** A plain message with no index or licence meaning. */
	INFO,
	INDEX_ERROR,
	INDEX_MODIFYING,
	INDEX_READY,
	LICENSE_EXPIRED,
	LICENSE_NEED_UPGRADE,
	LICENSE_NOT_ENTERED,
	LICENSE_NOT_VALID
}
