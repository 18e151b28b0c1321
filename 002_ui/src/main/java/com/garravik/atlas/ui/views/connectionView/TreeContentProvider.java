package com.garravik.atlas.ui.views.connectionView;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Gives a pane's tree the entries of its {@link TreeModel}.
 */
public class TreeContentProvider implements ITreeContentProvider {

	private final TreeModel model;

	/** Creates the provider for the model. */
	public TreeContentProvider(TreeModel model) {
		this.model = model;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return model.getRoots();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return ((TreeModel.Entry) parentElement).children.toArray();
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return !((TreeModel.Entry) element).children.isEmpty();
	}
}
