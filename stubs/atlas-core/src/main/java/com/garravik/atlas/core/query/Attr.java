// Stand-in for the analysis engine's tag names (com.garravik.atlas.core.query): node and edge kinds.
package com.garravik.atlas.core.query;

import com.garravik.atlas.core.xcsg.XCSG;

/**
 * Tag names of node and edge kinds.
 */
public final class Attr {
	private Attr() {
	}

	/** Edge kinds. */
	public static final class Edge {
		private Edge() {
		}

		/** The FROM node declares the TO node (a containment distinct from {@link XCSG#Contains}). */
		public static final String DECLARES = "Declares";
		public static final String CALL = "Call";
		public static final String SUPERTYPE = XCSG.Supertype;
		public static final String CONTROL_FLOW = "ControlFlow";
		public static final String INVOKE = "Invoke";
		public static final String READ = "Read";
		public static final String WRITE = "Write";
		public static final String CAST = "Cast";
		public static final String THROW = "Throw";
		public static final String CATCH = "Catch";
		public static final String READ_CLASS = "ReadClass";
		public static final String READ_INSTANCE = "ReadInstance";
		public static final String WRITE_INSTANCE = "WriteInstance";
	}

	/** Node kinds. */
	public static final class Node {
		private Node() {
		}

		public static final String METHOD = "Method";
		public static final String TYPE = XCSG.Type;
		public static final String PACKAGE = XCSG.Package;
		public static final String VARIABLE = XCSG.Variable;
	}
}
