package com.garravik.atlas.ui.views.connectionView;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Labels pane entries with their resource's workbench icon and name; an entry below a phantom project shows
 * its path within the project.
 */
public class TreeLabelProvider extends LabelProvider {

	private final WorkbenchLabelProvider workbenchLabels = new WorkbenchLabelProvider();

	@Override
	public String getText(Object element) {
		IResource resource = ((ITreeEntry) element).getResource();
		if (resource.getType() == IResource.PROJECT)
			return resource.getName();
		return resource.getProjectRelativePath().toString();
	}

	@Override
	public Image getImage(Object element) {
		return workbenchLabels.getImage(((ITreeEntry) element).getResource());
	}

	@Override
	public void dispose() {
		workbenchLabels.dispose();
		super.dispose();
	}
}
