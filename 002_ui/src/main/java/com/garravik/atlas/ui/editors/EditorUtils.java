package com.garravik.atlas.ui.editors;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import com.garravik.atlas.core.index.common.SourceCorrespondence;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.ui.util.UIUtil;
import com.yworks.eclipse.sample.YWorksDisplayer;

/**
 * Opens the source of graph elements in editors.
 */
public class EditorUtils {
	private static final EditorUtils INSTANCE = new EditorUtils();

	/** Returns the shared instance. */
	public static EditorUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens each source location in an editor and selects its text (runs on the UI thread; any
	 * thread may call it). The displayer, when it is a workbench part, gives the page to use.
	 */
	public void openFileinEditor(List<SourceCorrespondence> locations, YWorksDisplayer displayer) {
		UIUtil.runOnUIThread(() -> {
			IWorkbenchPage page = displayer instanceof IWorkbenchPart
					? ((IWorkbenchPart) displayer).getSite().getPage()
					: PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			for (SourceCorrespondence sc : locations) {
				IFile file = sc == null ? null : sc.getSourceFile();
				if (file == null || !file.exists())
					continue;
				try {
					IEditorPart editor = IDE.openEditor(page, file, true);
					if (editor instanceof ITextEditor)
						((ITextEditor) editor).selectAndReveal(sc.getOffset(), sc.getLength());
				} catch (Exception e) {
					Log.error("Cannot open " + file, e); //$NON-NLS-1$
				}
			}
		});
	}
}
