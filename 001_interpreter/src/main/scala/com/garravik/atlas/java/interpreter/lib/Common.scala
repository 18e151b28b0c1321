/*
 * Helpers for interpreter scripts: they display or save a query's graph, index the workspace, and
 * return the current UI selection as a query. show and save take the same first step. When extend
 * is set, they widen the query with the declarations that enclose its results before evaluating
 * it.
 */
package com.garravik.atlas.java.interpreter.lib

import com.garravik.atlas.core.highlight.Highlighter
import com.garravik.atlas.core.query.Attr
import com.garravik.atlas.core.query.Query
import com.garravik.atlas.core.query.{Q => JavaQ}
import com.garravik.atlas.ui.selection.SelectionUtil
import com.garravik.atlas.core.indexing.IndexingUtil
import com.garravik.atlas.ui.viewer.graph.DisplayUtil
import com.garravik.atlas.ui.viewer.graph.SaveUtil
import java.io.File
import org.eclipse.core.runtime.jobs.Job
import com.garravik.atlas.core.script.{Common => JavaCommon}

object Common {
	
	private[this] def universe : JavaQ = JavaCommon.universe
	
	private[this] def extend(q : JavaQ, kind : String*) : JavaQ = JavaCommon.extend(q, kind : _*)
	
	def show(q : JavaQ, highlighter : Highlighter = new Highlighter, extend : Boolean = true, title : String = null) {
		val displayExpr = 
			// Walking DECLARES edges backward from q collects every node that declares q's
			// results, directly or through a chain of declarations, and the union keeps q's own
			// results in the graph.
			if(extend){
				// also include the enclosing declarations
				Query.universe.edgesTaggedWithAny(Attr.Edge.DECLARES).reverse(q).union(q)
			} else {
				q
			}
		DisplayUtil.displayGraph(displayExpr.eval, highlighter, title)
	}
	
	def save(q : JavaQ, path : File, highlighter : Highlighter = new Highlighter, extend : Boolean = true) : Job = {
		val displayExpr = 
			// This is the same widening as in show, so a saved graph matches what show would
			// display for the same arguments.
			if(extend){
				// also include the enclosing declarations
				Query.universe.edgesTaggedWithAny(Attr.Edge.DECLARES).reverse(q).union(q)
			} else {
				q
			}
		return SaveUtil.saveGraph(path, displayExpr.eval, highlighter)
	}
	
	def indexWorkspace() {
		IndexingUtil.indexWorkspace(true)
	}
	
	/**
	 * Returns the current UI selection state as a Q.
	 */
	def selected() : JavaQ = {
		SelectionUtil.getSelectedQ
	}
	
}
