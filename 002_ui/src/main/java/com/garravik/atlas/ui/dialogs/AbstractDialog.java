package com.garravik.atlas.ui.dialogs;

import com.garravik.atlas.ui.Activator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the Atlas settings dialogs: a title area, content from {@link #createContent(Composite)}, a default size,
 * and OK that runs {@link #apply()} and closes only when it succeeds.
 */
public abstract class AbstractDialog extends TitleAreaDialog {

	private boolean okEnabled = true;

	/** Creates the dialog over the given shell. */
	public AbstractDialog(Shell parentShell) {
		super(parentShell);
	}

	/** @return the dialog's id, also the name of its dialog-settings section */
	protected abstract String getID();

	/** Fills the dialog area; the composite has a one-column GridLayout. */
	protected abstract void createContent(Composite parent);

	/** Applies the settings; returns true when the dialog may close. */
	protected abstract boolean apply();

	/** @return the message shown in the title area */
	protected abstract String getDefaultMessage();

	/** @return the smallest initial size of the dialog */
	protected abstract Point getDefaultSize();

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		content.setLayout(new GridLayout());
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		createContent(content);
		return area;
	}

	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		Point min = getDefaultSize();
		return new Point(Math.max(size.x, min.x), Math.max(size.y, min.y));
	}

	@Override
	protected void okPressed() {
		if (apply()) {
			super.okPressed();
		}
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		Button button = super.createButton(parent, id, label, defaultButton);
		if (id == IDialogConstants.OK_ID) {
			button.setEnabled(okEnabled);
		}
		return button;
	}

	/** Adds a button with the given action to the button bar. */
	protected Button createButton(Composite parent, String label, boolean defaultButton, SelectionListener listener) {
		((GridLayout) parent.getLayout()).numColumns++;
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		button.addSelectionListener(listener);
		if (defaultButton) {
			parent.getShell().setDefaultButton(button);
		}
		setButtonLayoutData(button);
		return button;
	}

	/** Enables the OK button, now or once it is created. */
	protected void setOKButtonEnabled(boolean enabled) {
		okEnabled = enabled;
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null && !ok.isDisposed()) {
			ok.setEnabled(enabled);
		}
	}

	/** Shows a warning in the title area; null restores the default message. */
	protected void setWarningMessage(String message) {
		if (message == null) {
			setMessage(getDefaultMessage());
		} else {
			setMessage(message, IMessageProvider.WARNING);
		}
	}

	/** Adds a horizontal line across the parent's grid. */
	protected void createHorizontalSeparator(Composite parent) {
		Layout layout = parent.getLayout();
		int span = layout instanceof GridLayout ? ((GridLayout) layout).numColumns : 1;
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
	}

	/** @return this dialog's section of the plug-in's dialog settings, created if missing */
	protected IDialogSettings getDialogSettings() {
		IDialogSettings settings = Activator.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(getID());
		return section != null ? section : settings.addNewSection(getID());
	}
}
