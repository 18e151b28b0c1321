// Stand-in for the analysis engine's script library (com.garravik.atlas.core.script): selecting declarations by name.
package com.garravik.atlas.core.script;

import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.xcsg.XCSG;

/**
 * Selects types, methods and fields by package and names (imported in the shells with {@code CommonQueries._}).
 * Declarations are found along {@link XCSG#Contains} edges.
 */
public final class CommonQueries {
	private CommonQueries() {
	}

	/** Tag of fields. */
	private static final String FIELD = "Field";

	/** @return the types named typeName in the package (nested types too) */
	public static Q typeSelect(String pkg, String typeName) {
		Q packages = Common.universe().nodesTaggedWithAny(XCSG.Package).selectNode(XCSG.name, pkg);
		return Common.edges(XCSG.Contains).forward(packages).nodesTaggedWithAny(XCSG.Type).selectNode(XCSG.name, typeName);
	}

	/** @return the methods named methodName that the type declares */
	public static Q methodSelect(String pkg, String declaringType, String methodName) {
		return member(pkg, declaringType, Attr.Node.METHOD, methodName);
	}

	/** @return the fields named fieldName that the type declares */
	public static Q fieldSelect(String pkg, String declaringType, String fieldName) {
		return member(pkg, declaringType, FIELD, fieldName);
	}

	private static Q member(String pkg, String type, String tag, String name) {
		return Common.edges(XCSG.Contains).forwardStep(typeSelect(pkg, type)).nodesTaggedWithAny(tag)
				.selectNode(XCSG.name, name);
	}
}
