package com.garravik.atlas.ui.shell.lib;

import com.garravik.atlas.core.highlight.Highlighter;
import com.garravik.atlas.core.indexing.IndexingUtil;
import com.garravik.atlas.core.licensing.AtlasLicenseException;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.markup.MarkupFromH;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.query.Query;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.selection.SelectionUtil;
import com.garravik.atlas.ui.viewer.graph.DisplayUtil;
import com.garravik.atlas.ui.viewer.graph.SaveUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.jobs.Job;

import scala.Predef;

public class ShellCommon {

	/**
	 * A util function for printing a stack trace from a given {@link Throwable}
	 * 
	 * @param t
	 */
	public static void printException(Throwable t){
		// The trace is collected into a string so that it can be printed in one call through
		// Scala's Console. It then appears wherever the shell's Scala output is directed, not on
		// System.err.
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		Predef.println(sw.toString());
	}
    
    /**
     * Shows a the given query using an empty {@link Markup}.
     * 
     * @param q key nodes query
     */
    public static void show(Q q) {
    	// A null name reaches the unnamed branch of the full overload, so the tab gets the default
    	// title.
    	show(q, null, new Markup());
    }
    
    /**
     * Shows a the given query using an empty {@link Markup}
     * with the specified name used for the tab in the Workbench.
     * 
     * @param q key nodes query
     * @param name name of the window to create
     */
    public static void show(Q q, String name) {
    	show(q, name, new Markup());
    }
    
    /**
     * Shows a the given query, with the passed {@link Highlighter}
     * 
     * @param q key nodes query
     * @param h highlighter
     */
    public static void show(Q q, Highlighter h) {
    	show(q, null, h);
    }
    
    /**
     * Shows a the given query, with the passed {@link Highlighter}
     * with the specified name used for the tab in the Workbench.
     * 
     * @param q key nodes query
     * @param name name of the window to create
     * @param h highlighter
     */
    public static void show(Q q, String name, Highlighter h) {
    	// Overloads without the flag default withContainers to true.
    	show(q, name, h, true);
    }
    
    /**
     * Shows a the given query with {@link Markup} generated from the passed {@link Highlighter}
     * 
     * @param q key nodes query
     * @param highlighter
     */
    public static void show(Q q, Highlighter highlighter, boolean withContainers){
        show(q, null, highlighter, withContainers);
    }
    
    /**
     * Shows a the given query using an empty {@link Markup}
     * 
     * @param q key nodes query
     * @param withContainers whether to include the declaring containers
     */
    public static void show(Q q, boolean withContainers){
        show(q, null, new Markup(), withContainers);
    }
    
    /**
     * Shows a the given query with {@link Markup} generated from the passed {@link Highlighter}
     * 
     * @param q key nodes query
     * @param name name of the window to create
     * @param highlighter
     */
    public static void show(Q q, String name, Highlighter highlighter, boolean withContainers){
    	// The highlighter is adapted to IMarkup here. The save path instead wraps the adapter in a
    	// further Markup.
    	show(q, name, new MarkupFromH(highlighter), withContainers);
    }
    
    /**
     * Shows a the given query, with the passed {@link IMarkup}
     * 
     * @param q key nodes query
     * @param m custom markup
     */
    public static void show(Q q, IMarkup m){
    	show(q, null, m);
    }
    
    /**
     * Shows a the given query, with the passed {@link IMarkup}
     * with the specified name used for the tab in the Workbench.
     * 
     * @param q key nodes query
     * @param name name of the window to create
     * @param m custom markup
     */
    public static void show(Q q, String name, IMarkup m){
    	show(q, name, m, true);
    }
    
    /**
     * Shows a the given query with the passed {@link IMarkup}
     * 
     * @param q key nodes query
     * @param markup custom markup
     */
    public static void show(Q q, IMarkup markup, boolean withContainers){
    	show(q, null, markup, withContainers);
    }
    
    /**
     * Shows a the given query with the passed {@link IMarkup}
     * with the specified name used for the tab in the Workbench.
     * 
     * @param q key nodes query
     * @param name name of the window to create
     * @param m custom markup
     */
    public static void show(Q q, String name, IMarkup m, boolean withContainers){
    	Thread worker = null;

    	final Q nodes;
    	final IMarkup markup = m;
    	if(withContainers){
    		// Walks DECLARES edges backwards from q to add every node that transitively declares a
    		// node of q, then keeps q itself. Nodes of q that nothing declares still appear.
    		nodes = Query.universe().edgesTaggedWithAny(Attr.Edge.DECLARES).reverse(q).union(q);
    	} else {
    		nodes = q;
    	}
        
        // Null and empty names are treated alike; only a non-empty name sets the tab title.
        if(name== null || name.isEmpty()){
        	// The query is evaluated on the calling thread before display, so a large query blocks
        	// the caller here.
        	DisplayUtil.displayGraph(markup, nodes.eval());
        } else {
        	DisplayUtil.displayGraph(markup, nodes.eval(), name);
        }

    }
    
    /**
     * Save the given query to the passed file name using the default {@link Highlighter}
     * 
     * @param q key nodes query
     * @param fileName name to save the file as
     */
    public static void save(Q q, String fileName) {
    	// Unlike the other save overloads, this one drops the returned Job, so a caller cannot
    	// wait for the file to be written.
    	save(q, fileName, new Highlighter(), true);
    }
    
    /**
     * Save the given query to the passed file using the default {@link Highlighter}
     * 
     * @param q key nodes query
     * @param f file to save to
     */
    public static Job save(Q q, File f) {
        return save(q, f, new Highlighter(), true);
    }
    
    /**
     * Save the given query to the passed file name using the passed {@link Highlighter}
     * 
     * @param q key nodes query
     * @param fileName name to save the file as
     * @param h highlighter
     */
    public static Job save(Q q, String fileName, Highlighter h) {
    	return save(q, fileName, h, true);
    }
    
    /**
     * Save the given query to the passed file using the passed {@link Highlighter}
     * 
     * @param q key nodes query
     * @param f file to save to
     * @param h highlighter
     */
    public static Job save(Q q, File f, Highlighter h) {
    	return save(q, f, h, true);
    }
    
    /**
     * Save the given query to the passed file name using the passed {@link Highlighter}
     * 
     * @param q key nodes query
     * @param fileName name to save the file as
     * @param h highlighter
     */
    public static Job save(Q q, String fileName, Highlighter h, boolean withContainers) {
    	return save(q, new File(fileName), h, withContainers);
    }
    
    /**
     * Save the given query to the passed file using the passed {@link Highlighter}
     * 
     * @param q key nodes query
     * @param f file to save to
     * @param h highlighter
     */
    public static Job save(Q q, File f, Highlighter h, boolean withContainers) {
        // The highlighter is adapted to IMarkup before delegating, so all save paths end in the
        // IMarkup version.
        return save(q, f, new Markup(new MarkupFromH(h)), withContainers);
    }
    
    /**
     * Save the given query to the passed file name using the passed {@link IMarkup}
     * 
     * @param q key nodes query
     * @param fileName name to save the file as
     * @param m custom markup
     */
    public static Job save(Q q, String fileName, IMarkup m){
    	return save(q, fileName, m, true);
    }
    
    /**
     * Save the given query to the passed file using the passed {@link IMarkup}
     * 
     * @param q key nodes query
     * @param f file to save to
     * @param m custom markup
     */
    public static Job save(Q q, File f, IMarkup m) {
    	return save(q, f, m, true);
    }
    
    /**
     * Save the given query to the passed file name using the passed {@link IMarkup}
     * 
     * @param q key nodes query
     * @param fileName name to save the file as
     * @param m custom markup
     */
    public static Job save(Q q, String fileName, IMarkup m, boolean withContainers) {
    	return save(q, new File(fileName), m, withContainers);
    }
    
    /**
     * Save the given query to the passed file using the passed {@link IMarkup}
     * 
     * @param q key nodes query
     * @param f file to save to
     * @param m custom markup
     */
    public static Job save(Q q, File f, IMarkup m, boolean withContainers) {
        final IMarkup markup = m;
    	final Q nodes;
    	if(withContainers){
    		// Containment here follows XCSG.Contains edges backwards, whereas show uses DECLARES.
    		// The saved and displayed graphs of the same query can therefore differ in their
    		// container nodes.
    		nodes = Query.universe().edgesTaggedWithAny(XCSG.Contains).reverse(q).union(q);
    	} else {
    		nodes = q;
    	}
        // Evaluation happens now on the caller's thread. Only the writing is left to the returned
        // Job, which callers can join to wait for completion.
        return SaveUtil.saveGraph(f, nodes.eval(), markup);
    }
    
    /**
     * Remap the full workspace
     * 
     * @throws AtlasLicenseException
     */
    public static void remapWorkspace() throws AtlasLicenseException {
		// AtlasLicenseException from indexing is passed on to the caller unchanged.
		IndexingUtil.indexWorkspace(true);
    }
  
	/**
	 * Gets the Q currently selected in Atlas Graph.
	 * 
	 * @return the selection of the last selection event
	 */
	public static Q selected(){
		// Reflects only the most recent selection event, not necessarily what is selected in the
		// currently active view.
		return SelectionUtil.getLastSelectionEvent().getSelection();
	}
}
