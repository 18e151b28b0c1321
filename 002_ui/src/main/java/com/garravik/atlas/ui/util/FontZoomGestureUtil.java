package com.garravik.atlas.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;

/**
 * Zooms a control's font with a pinch (magnify) gesture or Ctrl + mouse wheel.
 */
public class FontZoomGestureUtil {

	private static final int MIN_SIZE = 4;
	private static final int MAX_SIZE = 96;

	/** Told the new font height, in points, on a zoom over the control. */
	@FunctionalInterface
	public interface IFontZoomGestureListener {
		void fontSizeChanged(int size);
	}

	private FontZoomGestureUtil() {
	}

	/** Zooms the control's own font. */
	public static void hookFontZoomGestureListener(Control control) {
		Font[] zoomed = { null };
		control.addDisposeListener(e -> {
			if (zoomed[0] != null) {
				zoomed[0].dispose();
			}
		});
		hookFontZoomGestureListener(control, size -> {
			FontData data = control.getFont().getFontData()[0];
			data.setHeight(size);
			Font old = zoomed[0];
			zoomed[0] = new Font(control.getDisplay(), data);
			control.setFont(zoomed[0]);
			if (old != null) {
				old.dispose();
			}
		});
	}

	/** Tells the listener the new font height on each zoom over the control. */
	public static void hookFontZoomGestureListener(Control control, IFontZoomGestureListener listener) {
		int[] base = { 0 };
		control.addGestureListener(e -> {
			if (e.detail == SWT.GESTURE_BEGIN) {
				base[0] = height(control);
			} else if (e.detail == SWT.GESTURE_MAGNIFY && base[0] > 0) {
				notify(control, listener, (int) Math.round(base[0] * e.magnification));
			}
		});
		control.addListener(SWT.MouseVerticalWheel, e -> {
			if ((e.stateMask & SWT.MOD1) != 0 && e.count != 0) {
				notify(control, listener, height(control) + Integer.signum(e.count));
				e.doit = false;
			}
		});
	}

	private static int height(Control control) {
		return control.getFont().getFontData()[0].getHeight();
	}

	private static void notify(Control control, IFontZoomGestureListener listener, int size) {
		size = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
		if (size != height(control)) {
			listener.fontSizeChanged(size);
		}
	}
}
