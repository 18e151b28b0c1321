package com.garravik.atlas.ui.status;

import org.eclipse.swt.events.SelectionListener;

/**
 * A status, its text (link markup allowed) and an optional action run when the text's link is clicked.
 */
public class AtlasStatusMessage {

	private final AtlasStatus atlasStatus;
	private final String message;
	private final SelectionListener selectionListener;

	/** A message with status {@link AtlasStatus#INFO} and no link action. */
	public AtlasStatusMessage(String message) {
		this(AtlasStatus.INFO, message, null);
	}

	/** A message of the given status; the listener may be null. */
	public AtlasStatusMessage(AtlasStatus atlasStatus, String message, SelectionListener selectionListener) {
		this.atlasStatus = atlasStatus;
		this.message = message == null ? "" : message; //$NON-NLS-1$
		this.selectionListener = selectionListener;
	}

	/** @return the status, never null */
	public AtlasStatus getAtlasStatus() {
		return atlasStatus;
	}

	/** @return the text, never null */
	public String getMessage() {
		return message;
	}

	/** @return the link action, or null */
	public SelectionListener getSelectionListener() {
		return selectionListener;
	}
}
