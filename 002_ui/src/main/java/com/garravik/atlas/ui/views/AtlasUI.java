package com.garravik.atlas.ui.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import com.garravik.atlas.ui.Activator;
import com.garravik.atlas.ui.viewer.graph.AtlasGraphSearcher;

/**
 * The widgets of the bar below the Atlas views: script/kind dropdown, search bar, status message
 * and logo.
 */
public class AtlasUI {

	/** Runs r on the UI thread of the widget: at once when already there, else asynchronously. */
	static void onUI(Control w, Runnable r) {
		Display d = w.getDisplay();
		if (d.getThread() == Thread.currentThread())
			r.run();
		else
			d.asyncExec(() -> {
				if (!w.isDisposed())
					r.run();
			});
	}

	/** The bar below a view, laid out in the given number of columns. */
	public static class SubBarComposite extends Composite {
		/** Creates the bar with numColumns columns below the parent's other children. */
		public SubBarComposite(Composite parent, int numColumns) {
			super(parent, SWT.NONE);
			GridLayout layout = new GridLayout(numColumns, false);
			layout.marginHeight = 2;
			layout.marginWidth = 4;
			setLayout(layout);
			setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	/** A composite that shows one of its children at a time. */
	public static class StackComposite extends Composite {
		private final StackLayout stack = new StackLayout();
		private volatile Control top;

		/** Creates the stack in the bar. */
		public StackComposite(Composite parent) {
			super(parent, SWT.NONE);
			setLayout(stack);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
			data.widthHint = 220;
			setLayoutData(data);
		}

		/** Returns the control shown (safe on any thread). */
		public Control getTopControl() {
			return top;
		}

		void setTopControl(Control c) {
			top = c;
			stack.topControl = c;
			layout(true);
		}
	}

	/** A read-only drop-down list. */
	public static class DropdownCombo {
		final Combo combo;

		/** Creates the list in the stack; the first list shown in its stack. */
		public DropdownCombo(StackComposite parent) {
			combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
			if (parent.getTopControl() == null)
				parent.setTopControl(combo);
		}

		/** Sets the entries. */
		public void setItems(String[] items) {
			combo.setItems(items);
		}

		/** Adds a listener told when the user picks an entry. */
		public void addSelectionListener(SelectionListener listener) {
			combo.addSelectionListener(listener);
		}

		/** Selects the entry with the given text, if there is one. */
		public void setSelection(String item) {
			int i = combo.indexOf(item);
			if (i >= 0)
				combo.select(i);
		}

		/** Returns the selected entry's text. */
		public String getSelection() {
			return combo.getText();
		}
	}

	/** A search field that drives an {@link AtlasGraphSearcher}; Enter finds the next match. */
	public static class SearchBar {
		final Text text;
		private volatile AtlasGraphSearcher searcher;

		/** Creates the field in the stack. */
		public SearchBar(StackComposite parent) {
			text = new Text(parent, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
			text.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					if (e.detail == SWT.ICON_CANCEL)
						onSearchCancelled();
					else if (searcher != null)
						searcher.search(text.getText());
				}
			});
			text.addListener(SWT.KeyDown, e -> {
				if (e.keyCode == SWT.ESC)
					onSearchCancelled();
			});
		}

		/** Called when the user cancels the search (Escape or the cancel icon). */
		public void onSearchCancelled() {
		}

		/** Sets the searcher the field drives. */
		public void setSearcher(AtlasGraphSearcher searcher) {
			this.searcher = searcher;
		}

		/** Returns the text field. */
		public Control getSWTText() {
			return text;
		}
	}

	/** The toggle button that shows or hides the search bar. */
	public static class SearchToggleButton {
		private final Button button;

		/** Creates the button in the bar. */
		public SearchToggleButton(Composite parent) {
			button = new Button(parent, SWT.PUSH);
			button.setText("\u2315"); //$NON-NLS-1$
			button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		}

		/** Adds a listener told when the button is pressed. */
		public void addSelectionListener(SelectionListener listener) {
			button.addSelectionListener(listener);
		}
	}

	/** A status line; a message may carry a click callback (shown as a link). */
	public static class StatusMessage {
		private final Link link;
		private SelectionListener callback;

		/** Creates the status line in the bar. */
		public StatusMessage(Composite parent) {
			link = new Link(parent, SWT.NONE);
			link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (callback != null)
						callback.widgetSelected(e);
				}
			});
		}

		/** Shows a plain message (safe on any thread). */
		public void setStatusMessage(String message) {
			setStatusMessage(message, null);
		}

		/** Shows a message that calls clickCallback when clicked (safe on any thread). */
		public void setStatusMessage(String message, SelectionListener clickCallback) {
			onUI(link, () -> {
				callback = clickCallback;
				String m = message == null ? "" : message; //$NON-NLS-1$
				link.setText(clickCallback == null || m.contains("<a") ? m : "<a>" + m + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				link.getParent().layout(true);
			});
		}

		/** Returns the link widget. */
		public Link getSWTLink() {
			return link;
		}
	}

	/** The Atlas logo at the end of the bar. */
	public static class AtlasLogo {
		/** Creates the logo in the bar. */
		public AtlasLogo(Composite parent) {
			Label label = new Label(parent, SWT.NONE);
			ImageDescriptor d = Activator.getImageDescriptor("icons/atlas_logo.png"); //$NON-NLS-1$
			if (d != null) {
				Image image = d.createImage();
				label.setImage(image);
				label.addDisposeListener(e -> image.dispose());
			}
			label.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			// the logo ends the bar: lay out the view so a bar added to a shown view gets its size
			parent.getParent().layout(true, true);
		}
	}
}
