package com.garravik.atlas.ui.scripts.selections;

import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.script.StyledResult;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;

/**
 * A Smart View script: the selected elements with all supertypes and subtypes of the types they are in.
 */
public class TypeHierarchySmartViewScript implements AtlasSmartViewScript {

	@Override
	public String getTitle() {
		return "Type Hierarchy";
	}

	@Override
	public StyledResult selectionChanged(IAtlasSelectionEvent event) {
		Q selection = event.getSelection();
		Q types = selection.containers().nodesTaggedWithAny(XCSG.Type);
		Q supertypes = Common.edges(XCSG.Supertype);
		return new StyledResult(supertypes.forward(types).union(supertypes.reverse(types), selection), new Markup());
	}
}
