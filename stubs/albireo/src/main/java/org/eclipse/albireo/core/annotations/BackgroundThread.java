// Stand-in for Albireo (org.eclipse.albireo.core): thread marker annotation.
package org.eclipse.albireo.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks code that runs on a thread that is neither the AWT nor the SWT UI thread.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR })
public @interface BackgroundThread {
}
