package com.garravik.atlas.ui.util;

import org.eclipse.ui.IPartListener2;

/**
 * A part listener that ignores every event; subclasses override the events they need.
 */
public class PartAdapter2 implements IPartListener2 {
}
