package com.garravik.atlas.ui.util;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Theme fonts of the Atlas views and notice of their changes.
 */
public class FontUtil {

	private FontUtil() {
	}

	/** @return the font registry of the current workbench theme */
	public static FontRegistry getFontRegistry() {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry();
	}

	/** @return the theme font of the given font definition id (the default font if none), never null */
	public static Font getPreferredFont(String fontDefinitionId) {
		return getFontRegistry().get(fontDefinitionId);
	}

	/** Sets the font of a control that is not disposed. */
	public static void setFont(Control control, Font font) {
		if (control != null && !control.isDisposed()) {
			control.setFont(font);
		}
	}

	/** Adds a listener told, on the UI thread, when the theme or one of its fonts changes. */
	public static void addFontPropertyChangeListener(IPropertyChangeListener listener) {
		PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(listener);
	}

	/** Removes a listener added by {@link #addFontPropertyChangeListener}. */
	public static void removeFontPropertyChangeListener(IPropertyChangeListener listener) {
		PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(listener);
	}
}
