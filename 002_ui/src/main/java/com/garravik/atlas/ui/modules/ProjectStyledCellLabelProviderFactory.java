package com.garravik.atlas.ui.modules;

import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.util.ProjectIndexStatusUtil;
import com.garravik.atlas.ui.util.ProjectIndexStatusUtil.IProjectIndexStatusChangeListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Label providers of project tables, decorated with the projects' index status.
 */
public class ProjectStyledCellLabelProviderFactory {

	private ProjectStyledCellLabelProviderFactory() {
	}

	/**
	 * Runs the callback on the container's UI thread whenever the projects' index status changes, while the
	 * container lives.
	 * 
	 * @return the listener to pass to {@link #unregisterIndexDecorator}
	 */
	public static IProjectIndexStatusChangeListener registerIndexDecorator(Composite container, Runnable callback) {
		IProjectIndexStatusChangeListener listener = () -> {
			if (!container.isDisposed()) {
				container.getDisplay().asyncExec(callback);
			}
		};
		ProjectIndexStatusUtil.addProjectIndexStatusChangeListener(listener);
		return listener;
	}

	/** Stops a listener made by {@link #registerIndexDecorator}. */
	public static void unregisterIndexDecorator(IProjectIndexStatusChangeListener listener) {
		ProjectIndexStatusUtil.removeProjectIndexStatusChangeListener(listener);
	}

	/** @return a label provider showing a project's icon and name, marked when it is in the code map */
	public static CellLabelProvider getProjectStyledCellLabelProvider() {
		return new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				IProject project = (IProject) cell.getElement();
				StyledString text = new StyledString(project.getName());
				if (ProjectIndexStatusUtil.isInCodeMap(project)) {
					text.append(" " + Messages.In_code_map, StyledString.DECORATIONS_STYLER); //$NON-NLS-1$
				}
				cell.setText(text.getString());
				cell.setStyleRanges(text.getStyleRanges());
				cell.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(IDE.SharedImages.IMG_OBJ_PROJECT));
				super.update(cell);
			}
		};
	}
}
