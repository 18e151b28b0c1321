package com.garravik.atlas.ui.views.connectionView;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Labels pane entries like {@link TreeLabelProvider}, greying out those a label model (the omissions)
 * covers.
 */
public class IgnoreTreeLabelProvider extends TreeLabelProvider implements IColorProvider {

	private final TreeModel labelModel;

	/** Creates the provider that greys out entries covered by the label model. */
	public IgnoreTreeLabelProvider(TreeModel labelModel) {
		this.labelModel = labelModel;
	}

	@Override
	public Color getForeground(Object element) {
		if (labelModel.covers(((ITreeEntry) element).getResource()))
			return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}
}
