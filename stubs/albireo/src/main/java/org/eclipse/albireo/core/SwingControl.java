// Stand-in for Albireo (org.eclipse.albireo.core): a Swing component inside an SWT Composite.
package org.eclipse.albireo.core;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/**
 * An SWT composite showing the Swing component that {@link #createSwingComponent()} makes, through
 * an embedded AWT frame (SWT_AWT). The component is made on the AWT event thread right after
 * construction.
 */
public abstract class SwingControl extends Composite {
	private volatile JComponent swingComponent;

	/** Creates the control in the parent (SWT UI thread); the style gets SWT.EMBEDDED added. */
	public SwingControl(Composite parent, int style) {
		super(parent, style | SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(this);
		EventQueue.invokeLater(() -> {
			JComponent c = createSwingComponent();
			frame.setLayout(new BorderLayout());
			frame.add(c, BorderLayout.CENTER);
			frame.validate();
			swingComponent = c;
		});
	}

	/** Makes the Swing component to show (called on the AWT event thread). */
	protected abstract JComponent createSwingComponent();

	/** Returns the Swing component shown, or null until it is made. */
	public JComponent getSwingComponent() {
		return swingComponent;
	}
}
