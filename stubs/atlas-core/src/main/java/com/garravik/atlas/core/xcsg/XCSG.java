// Stand-in for the analysis engine's schema names (com.garravik.atlas.core.xcsg): tag and attribute names.
package com.garravik.atlas.core.xcsg;

/**
 * Names of tags and attributes in the graph. A tag is the plain name (e.g. "Type", "Contains").
 */
public final class XCSG {
	private XCSG() {
	}

	/** Attribute: the element's name. */
	public static final String name = "XCSG.ModelElement.name";
	/** Attribute: the element's place in source (a SourceCorrespondence; a List of them on edges). */
	public static final String sourceCorrespondence = "XCSG.ModelElement.sourceCorrespondence";

	/** Tag of every node. */
	public static final String Node = "Node";
	/** Tag of every edge. */
	public static final String Edge = "Edge";

	public static final String Project = "Project";
	public static final String Package = "Package";
	public static final String Type = "Type";
	public static final String Function = "Function";
	public static final String Variable = "Variable";
	public static final String ControlFlowBlock = "ControlFlowBlock";
	public static final String ControlFlow_Node = "ControlFlow_Node";
	public static final String ControlFlowCondition = "ControlFlowCondition";
	public static final String DataFlow_Node = "DataFlow_Node";

	/** Edge tag: the FROM node contains the TO node. */
	public static final String Contains = "Contains";
	public static final String Supertype = "Supertype";
	public static final String DataFlow_Edge = "DataFlow_Edge";
	public static final String LocalDataFlow = "LocalDataFlow";
	public static final String InterproceduralDataFlow = "InterproceduralDataFlow";

	/** Java-specific tags. */
	public static final class Java {
		private Java() {
		}

		public static final String Class = "Class";
		public static final String Interface = "Interface";
		public static final String AnonymousClass = "AnonymousClass";
		public static final String ThrowsClause = "ThrowsClause";
		public static final String AnnotatedWith = "AnnotatedWith";
	}
}
