package com.garravik.atlas.ui.viewer.graph;

import com.garravik.atlas.core.db.graph.Address;
import com.garravik.atlas.core.db.graph.Edge;
import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.GraphElement.EdgeDirection;
import com.garravik.atlas.core.db.graph.GraphElement.NodeDirection;
import com.garravik.atlas.core.db.graph.Node;
import com.garravik.atlas.core.db.graph.UncheckedGraph;
import com.garravik.atlas.core.db.set.AtlasSet;
import com.garravik.atlas.core.db.set.RetainedProxyGraphElementAtlasHashSet;
import com.garravik.atlas.core.index.common.SourceCorrespondence;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.markup.MarkupProperty;
import com.garravik.atlas.core.markup.MarkupProperty.LayoutDirection;
import com.garravik.atlas.core.markup.MarkupProperty.LineStyle;
import com.garravik.atlas.core.markup.PropertySet;
import com.garravik.atlas.core.markup.UnionMarkup;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.script.FrontierEdge;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.editors.EditorUtils;
import com.garravik.atlas.ui.internal.markup.NodeShapeConverter;
import com.garravik.atlas.ui.internal.markup.MarkupConverter;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.selection.FrontierEdgeExploreUtil;
import com.garravik.atlas.ui.selection.IAtlasDoubleClickListener;
import com.garravik.atlas.ui.views.selectionDetailView.SelectionDetailView;
import com.yworks.eclipse.sample.LayoutUtil;
import com.yworks.eclipse.sample.YWorksDisplayer;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.Icon;

import org.eclipse.albireo.core.ThreadingHandler;
import org.eclipse.albireo.core.annotations.AwtThread;
import org.eclipse.albireo.core.annotations.BackgroundThread;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

import y.b.ab;
import y.b.i;
import y.b.j;
import y.b.k;
import y.b.z;
import y.c.u;
import y.e.gb;
import y.i.r;
import y.j.b.l;
import y.j.b.t;
import y.j.db;
import y.j.ec;
import y.j.f;
import y.j.lf;
import y.j.mg;
import y.j.s;
import y.j.sb;
import y.j.sg;
import y.j.v;
import y.j.vc;
import y.j.zd;
import y.k.n;

/**
 * 
 * This class is designed to refresh the view as new node are added somewhat
 * incrementally, instead of displaying the entire graph at once.
 * 
 * 
 * 
 */
public class YEdSummaryView extends YedGraphBase {
    public static final String ATLAS_ADDRESS_KEY = "address";
    public static final String K_CALL = "call";
    public static final String K_INVOKE = "invoke";
	public static final String K_THROWS_CLAUSE = "throws-clause";
	public static final String K_READ = "read";
	public static final String K_WRITE = "write";
	public static final String K_CAST = "cast";
	public static final String K_THROW = "throw";
	public static final String K_CATCH = "catch";
	public static final String K_ANNOTATION = "annotation";
	public static final String K_DATA_FLOW = "df";
	// edge kinds
	private static final String LOCAL_KIND = "local";
	private static final String INTER_KIND = "inter";
	private static final String CLASS_KIND = "class";
	private static final String INSTANCE_KIND = "instance";
    private static final String FOLDER_SUFFIX = "_folder";
    private static final String NONFOLDER_SUFFIX = "_nonfolder";

	@AwtThread
	private final v graph2DView;
	@AwtThread
	private final j nodeCorrespondences = gb.q();
	@AwtThread
	private final k edgeCorrespondences = gb.j();
	@AwtThread
	private final List<z> expandedNodes = new LinkedList<z>();
	@AwtThread
	private UUID graphId;
	@AwtThread
	private YWorksDisplayer displayer = null;
	
	/*
	 * These are the elements that should be returned as containers / folders
	 * regardless of what the Low-Level Graph Elements are.
	 * This will provide fast lookup when the elements of an actual graph change.
	 * (see isFolder() for more details) 
	 */
	@AwtThread
	private final HashSet<GraphElement> containerElements = new HashSet<GraphElement>();
	/*
	 * Nodes created since the last layout. When an edge is created, a new node
	 * takes the node state of the node at the other end of the edge.
	 */
	@AwtThread
    private final HashSet<z> newNodes = new HashSet<z>();

	/* This is the reference to the view's addressProvider.
	 * We will use it as a map of YEd constructs to 
	 * low-level Atlas graph elements.
	 */
	@AwtThread
	private final AtlasAddressProvider addressProvider = new AtlasAddressProvider();

	@AwtThread
	private final FrontierController frontierController = new FrontierController(this);

	@AwtThread
	private Graph currentGraph = null;
    @AwtThread
    private IMarkup currentMarkup = null;
    @AwtThread
    private Set<FrontierEdge> currentFrontierEdges = null;
	
	@AwtThread
	private YEdSummaryView(final v graph2DView) {
		this.graph2DView = graph2DView;
		this.graph2DView.setGraph2D(graph);
		// bind the address provider to the graph
		graph.hg(ATLAS_ADDRESS_KEY, addressProvider);

		// configure the default node realizers
		configureDefaultNodeRealizers();

		// create the custom realizers
		// these are used for some functions, control flow blocks
		// define the colors
		final Color functionFillColor = new Color(88, 128, 176, 255);
		final Color functionBorderColor = new Color(88, 128, 176, 255);
		final Color controlFlowBlockFillColor = new Color(51, 175, 243);
		final Color controlFlowBlockBorderColor = new Color(51, 175, 243);
		final Color dataFlowFillColor = new Color(52, 194, 219);
		final Color dataFlowBorderColor = new Color(52, 194, 219);

		// Function UX
		ec functionRealizer = defaultRealizer
				.q();
		functionRealizer.n(functionFillColor);
		functionRealizer.uc(functionBorderColor);
		// Realizers are keyed by XCSG kind plus FOLDER_SUFFIX or NONFOLDER_SUFFIX.
		// ControlFlow_Node and ControlFlowBlock share realizers, Variable has only a non-folder
		// entry, and only DataFlow_Node has a folder entry for data flow.
		otherRealizers.put(XCSG.Function + NONFOLDER_SUFFIX, functionRealizer);

		// Function Group (folder) UX
		ec foldedFunctionNodeRealizer = ((t) hm
				.rb()).lb().q();
		foldedFunctionNodeRealizer.ec().tc(functionFillColor);
		foldedFunctionNodeRealizer.uc(functionBorderColor);
		otherRealizers.put(XCSG.Function + FOLDER_SUFFIX,
				foldedFunctionNodeRealizer);

		// Control Flow UX
		ec controlFlowBlockRealizer = defaultRealizer
				.q();
		controlFlowBlockRealizer.n(controlFlowBlockFillColor);
		controlFlowBlockRealizer.uc(controlFlowBlockBorderColor);
		otherRealizers.put(XCSG.ControlFlow_Node + NONFOLDER_SUFFIX,
				controlFlowBlockRealizer);
		otherRealizers.put(XCSG.ControlFlowBlock + NONFOLDER_SUFFIX,
				controlFlowBlockRealizer);

		// Control Flow Group UX
		ec foldedControlFlowBlockRealizer = ((t) hm
				.rb()).lb().q();
		foldedControlFlowBlockRealizer.ec().tc(
				controlFlowBlockFillColor);
		foldedControlFlowBlockRealizer
				.uc(controlFlowBlockBorderColor);
		otherRealizers.put(XCSG.ControlFlow_Node + FOLDER_SUFFIX,
				foldedControlFlowBlockRealizer);
		otherRealizers.put(XCSG.ControlFlowBlock + FOLDER_SUFFIX,
				foldedControlFlowBlockRealizer);
		
		// Data Flow UX
		db dataFlowRealizer = (db) defaultRealizer
				.q();
		dataFlowRealizer.n(dataFlowFillColor);
		dataFlowRealizer.uc(dataFlowBorderColor);
		otherRealizers.put(XCSG.DataFlow_Node + NONFOLDER_SUFFIX, dataFlowRealizer);
		otherRealizers.put(XCSG.Variable + NONFOLDER_SUFFIX, dataFlowRealizer);

		// Data Flow Group UX
		ec foldedDataFlowRealizer = ((t) hm
				.rb()).lb().q();
		foldedDataFlowRealizer.ec().tc(
				dataFlowFillColor);
		foldedDataFlowRealizer.uc(dataFlowBorderColor);
		otherRealizers.put(XCSG.DataFlow_Node + FOLDER_SUFFIX, foldedDataFlowRealizer);
		
        // Create a custom EditMode for double-click interaction
        graph2DView.addViewMode( new CustomEditMode() );
	}
	
	@AwtThread
	public YEdSummaryView(YWorksDisplayer yWorksEditor) {
		this(yWorksEditor.getView());
        // Initialize the graphId UUID from the displayer
        graphId = yWorksEditor.getUuid();
        displayer = yWorksEditor;
        if(displayer != null){
            yWorksEditor.notifyGraphChange(graph);
        }
    }
    @AwtThread
   	public YEdSummaryView() {
       	this(new v());
       	// This view has no displayer, so change notifications are skipped.
       	graphId = UUID.randomUUID();
   	}
    
	@AwtThread
	public v getGraph2DView() {
		return graph2DView;
	}
	
	/**
	 * Get the address provider for the YEd summary view.
	 * Any clients that wish to store stuff without interrupting
	 * the normal functioning of the provider should make a
	 * subset wrapper specific to their store that will provide
	 * that clear separation.
	 * @return address provider
	 */
	public AtlasAddressProvider getAtlasAddressProvider() {
		return addressProvider;
	}
	
	@BackgroundThread
	public void setGraph(final Graph graph, final IMarkup markup,
			final IProgressMonitor monitor) {
		this.setGraph(graph, markup, monitor, Collections.<FrontierEdge> emptySet());
	}
	
	@BackgroundThread
	public void setGraph(final Graph graph, final IMarkup markup,
			final IProgressMonitor monitor, final Set<FrontierEdge> frontierEdges) {
		try {
			monitor.beginTask(Messages.Adding_new_nodes_and_edges, IProgressMonitor.UNKNOWN);

			// Copy the graph into an unchecked graph
			final Graph filteredGraph = YEdSummaryView.toUncheckedGraph(graph);

			final IMarkup convertedMarkup = MarkupConverter.convert(markup, graph);
			
			// save the current state added to the provider
			currentGraph = filteredGraph;
			currentMarkup = convertedMarkup;
			currentFrontierEdges = frontierEdges;
			
			// The caller's markup is combined with the default markup for creating and decorating
			// elements. getCurrentMarkup, however, returns the converted markup.
			final IMarkup toAddMarkup = new UnionMarkup(Arrays.asList(new IMarkup[] {
					Markup.DEFAULT_MARKUP, markup }));

			// New nodes and edges are added before stale ones are deleted. getOrCreateNode and
			// createEdge reuse any ynode or yedge already mapped to an element, so elements
			// present in both graphs keep their current view state.
			convertGraph(filteredGraph, toAddMarkup,
					new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
			
			// Delete old nodes and edges
			{
				monitor.setTaskName(Messages.Deleting_old_nodes);
				// All yFiles graph, provider and frontier state is touched only on the AWT thread.
				// This background method blocks until the whole deletion pass has finished there.
				ThreadingHandler.getInstance().invokeAndWait(() -> {
					frontierController.retainAll(frontierEdges);

					// loop to remove all nodes not in new graph
					for (Iterator<z> it = addressProvider.getNodes().iterator(); it.hasNext();) {
						z node = it.next();
						/* If the nodes aren't a part of the graph to add
						 * Then remove them
						 */
						if(!filteredGraph.nodes().contains(addressProvider.getGraphElement(node))){
							removeNode(node, toAddMarkup);
						}

						if (monitor.isCanceled()) throw new OperationCanceledException();
					}

					// Make sure all edges not in new graph are removed properly
					monitor.setTaskName(Messages.Deleting_old_edges);

					// loop to remove all edges not in new graph
					for (Iterator<i> it = addressProvider.getEdges().iterator(); it.hasNext();) {
						i edge = it.next();
						if(!filteredGraph.edges().contains(addressProvider.getGraphElement(edge))){
							//remove
							removeEdge(edge);
						}

						if (monitor.isCanceled()) throw new OperationCanceledException();
					}

					for (final FrontierEdge fe : frontierEdges) {
						if (monitor.isCanceled())
							throw new OperationCanceledException();
						frontierController.addFrontierEdge(fe);
					}

					if (monitor.isCanceled())
						throw new OperationCanceledException();

					// Redraw graph for loose edges
					refreshView();
				});
				
			}
		}
		finally {
		  monitor.done();
		}
	}

    @BackgroundThread
	private void convertGraph(final Graph graph, final IMarkup markup,
			final IProgressMonitor monitor) {
		try {
			monitor.beginTask(Messages.Converting, IProgressMonitor.UNKNOWN);
			
			//just iterate the edges, as that's only the ones that can be part of a hierarchy anyways
			// Collect container nodes
			{
				ThreadingHandler.getInstance().invokeAndWait(() -> {

					// first collect all of the containment elements
					int i = 1;
					// This first pass only records which nodes are containers. It must finish
					// before any node is created, because getOrCreateNode reads isFolder.
					// Otherwise a container whose contains edge comes later in the iteration would
					// first be built as a plain node and then need rebuilding.
					for (Iterator<Edge> it = graph.edges().iterator(); it.hasNext();) {
						Edge containsEdge = it.next();
						collectContainedNode(containsEdge);
						if (i % 10 == 0) {
							monitor.subTask(Messages.bind(Messages.create_folder_map, i));
						}
						i++;

						if (monitor.isCanceled())
							throw new OperationCanceledException();
					}

					// Create all nodes otherwise
					i = 1;
					for (Iterator<Node> it = graph.nodes().iterator(); it.hasNext();) {
						Node atlasNode = it.next();
						getOrCreateNode(atlasNode, markup);
						if (i % 10 == 0) {
							monitor.subTask(Messages.bind(Messages.nodes, i));
						}
						i++;
						if (monitor.isCanceled())
							throw new OperationCanceledException();
					}

					// Create all edges
					i = 1;
					// Endpoints normally exist from the pass above. createEdge still calls
					// getOrCreateNode, so a missing endpoint would be created on the spot.
					for (Iterator<Edge> it = graph.edges().iterator(); it.hasNext();) {
						Edge atlasEdge = it.next();
						createEdge(atlasEdge, markup, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
						if (i % 10 == 0) {
							monitor.subTask(Messages.bind(Messages.edges, i));
						}
						i++;
						if (monitor.isCanceled()) {
							throw new OperationCanceledException();
						}
					}

					// Folder refresh runs after all nodes and edges exist. Decoration runs last,
					// so colors and labels go onto the realizers that node creation and rebuilding
					// left in place.
					refreshFolders(monitor);
					//Register the graph with YEdResources
					registerGraphWithResources(YEdSummaryView.this.graph);
					//Decorate the graph with user markups.
					decorateGraph(graph, markup);
				});

			}

		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Get the graph for which this view was generated
	 * with setGraph().
	 * @return Graph
	 */
	@AwtThread
	public Graph getCurrentGraph() {
		// This is the copied graph from the last setGraph, or null before the first call.
		return this.currentGraph;
	}

	/**
	 * Returns the markup for the view's graph.
	 * @return markup
	 */
	@AwtThread
	public IMarkup getCurrentMarkup() {
		return currentMarkup;
	}



    /**
     * Returns the frontier edge set that formed the basis for the
     * built graph.
     * @return The frontier edge set that formed the basis for the built graph
     */
    @AwtThread
    public Set<FrontierEdge> getCurrentFrontierEdgeSet() {
        return currentFrontierEdges;
    }

    @AwtThread
	private void decorateGraph(final Graph rawGraph, final IMarkup markup) {
		//rebind address provider if someone replaced the graph object on us
		graph2DView.setGraph2D(graph);
		graph.hg(ATLAS_ADDRESS_KEY, addressProvider);
		
		//decorate just direct ynodes as that way edges don't receive labels twice
		for (Iterator<Node> it = rawGraph.nodes().iterator(); it.hasNext();) {
			GraphElement rawGraphElement = it.next();
			z node = addressProvider.getNode(rawGraphElement);
			decorateNode(rawGraphElement, node, markup);
		}
		
		//call the displayer to refresh.
        if(displayer != null){
            displayer.notifyGraphChange(graph);
        }
		
	}

	@AwtThread
	private void refreshView() {
		//No need to resync graph here, since folders are all generated realtime.
		graph2DView.setGraph2D(graph);
		//bind the graph to the address provider
		graph.hg(ATLAS_ADDRESS_KEY, addressProvider);
        if(displayer != null){
            displayer.notifyGraphChange(graph);
        }
	}
	
	/*
	 * Adds the container of a contains edge to the set of containers.
	 */
	private void collectContainedNode(Edge contains) {
		/*
		 * the "from" node of a contains edge is the container.
		 */
		if(contains.taggedWith(XCSG.Contains)){
			Node node = contains.getNode(EdgeDirection.FROM);
			containerElements.add(node);
		}
	}
	
	/*
	 * Registers this graph with YEdResources
	 */
	private void registerGraphWithResources(vc graph){
        YEdResources.getInstance().addToGEMap(graphId, graph);
	}

	/*
	 * Refreshes the containment and edges for all 
	 * expanded folders.
	 */
	@AwtThread
	private void refreshFolders(IProgressMonitor monitor){
		//refresh the edge folder edges for all the expanded realizers
		for(z expandedNode : expandedNodes){
			try{
				if(!monitor.isCanceled()){
					if(!hm.td(expandedNode)){
						hm.eb(expandedNode);
					}
				}else{
					break;
				}
			}catch(Exception exception){
			    // a folder that fails to refresh is skipped
			}
		}
	}

	@AwtThread
	private z getOrCreateNode(final Node atlasNode, final IMarkup markup) {

		Address address = atlasNode.address();

		// Get YNode (if exists already)
		z ynode = addressProvider.getNode(atlasNode);

		// Get whether YNode should be folded or not
		boolean folderState = isFolder(atlasNode);

		String elementKind = getElementKind(atlasNode);
		
		// Realize YNode
		if (ynode != null && containerElements.contains(atlasNode) && !expandedNodes.contains(ynode)) {
			// if an expanded node needs to be rebuilt
			hm.vb(ynode);
			// Recording the node here makes the rebuild happen at most once per node.
			expandedNodes.add(ynode);
			// Transfer state from old realizer to new one
			ec oldRealizer = graph.ro(ynode);
			t hierarchicRealizers = (t) hm.rb();
			graph.no(ynode, hierarchicRealizers.tb().q());
			ec newRealizer = graph.ro(ynode);
			newRealizer.ec().db(oldRealizer.sc()); //title
			newRealizer.ec().zb(oldRealizer.ec().rc()); //icon
		} else if (ynode == null) {
			// Create new YNode and realize
			if (folderState) {
				// Folders are tracked in expandedNodes so that refreshFolders and removeNode
				// handle them. Kinds with no "_folder" realizer keep the default folder realizer.
				ynode = hm.tc(graph);
				expandedNodes.add(ynode);
				if (this.otherRealizers.containsKey(elementKind + FOLDER_SUFFIX)) {
					graph.no(ynode, this.otherRealizers.get(elementKind + FOLDER_SUFFIX).q());
				}
			} else {
				ynode = graph.cq(0, 0, address.toString());
				if(this.otherRealizers.containsKey(elementKind + NONFOLDER_SUFFIX)){
					graph.no(ynode, this.otherRealizers.get(elementKind + NONFOLDER_SUFFIX).q());
				}
			}

			// Map YNode to Node
			addressProvider.put(ynode, atlasNode);
			// This entry stays until fitAndLayout clears newNodes after a layout.
			newNodes.add(ynode);

			// label the node with its name
			String nodeName = getNodeLabel(atlasNode);

			if (atlasNode.taggedWith(XCSG.Package)) {
				if (nodeName.isEmpty())
					nodeName = "(default package)";
			}

			// Label Control Flow Nodes
			if (atlasNode.taggedWith("XCSG.ControlFlow (Node).controlFlowRoot")) {
				nodeName = "\u2192" + " " + nodeName;
			}
			if (atlasNode.taggedWith("isInfiniteLoop")) {
				nodeName = nodeName + " " + "\u21BB";
			} else if (atlasNode.taggedWith("XCSG.ControlFlow (Node).controlFlowExitPoint")) {
				nodeName = nodeName + " " + "\u2192";
			}

			boolean wrapLabel = atlasNode.taggedWith(XCSG.ControlFlow_Node) || atlasNode.taggedWith(XCSG.ControlFlowBlock);
			// The flag is set only for non-folder control flow nodes tagged ControlFlowCondition,
			// which is the case where getNodeShape returns 8.
			wrapLabel = wrapLabel && !folderState && getNodeShape(atlasNode) == 8;
			setLabel(ynode, nodeName, wrapLabel);

			//if there is a java icon, we can try getting it
			Icon javaIcon = getIcon(atlasNode);
			if(javaIcon != null){
				setIcon(ynode, javaIcon);
			}

			// Set control flow block shape
			if (atlasNode.taggedWith(XCSG.ControlFlow_Node) || atlasNode.taggedWith(XCSG.ControlFlowBlock)) {
				setShape(ynode, getNodeShape(atlasNode));
			}
			
			//if there is source correspondence information, we are done here
			//otherwise try to find a sourcecorrespondence
			SourceCorrespondence sourceCorrespondence = findSourceCorrespondence(atlasNode);
			if (sourceCorrespondence != null) {
			    //found one, map node to it
				nodeCorrespondences.c(ynode, sourceCorrespondence);
			}

			resize(ynode);
		}
		//end if creating node

		return ynode;
	}

	/**
	 * Use this method for decorating potentially old nodes with new markup.
	 * @param rawNode raw node
	 * @param decorator decorator
	 */
	@AwtThread
	void redecorateNode(GraphElement rawNode, IMarkup decorator) {
		decorateNode(rawNode, addressProvider.getNode(rawNode), decorator);
	}

	@AwtThread
	private void decorateNode(GraphElement rawNode, z ynode,
			IMarkup markup) {
		// This case occurs, for example, when removeNode redecorates a parent that has no mapped
		// graph element. A warning is logged and nothing is drawn.
		if (rawNode == null) {
			Log.warning("Attempted to decorate null GraphElement", new IllegalStateException());
			return;
		}

		 // A null markup is treated as empty, so the lookups below need no null checks.
		 if(markup == null) {
                markup = new Markup();
         }

		boolean isFolder = isFolder(rawNode);
		String nodeKind = getElementKind(rawNode);

		PropertySet rawNodeProperties = markup.get(rawNode);
		if (rawNodeProperties == null) {
            rawNodeProperties = new PropertySet();
        }

		// get the depth of the node in the graph (to have transparency based off depth)
		int depth = hm.o(ynode);

		// Use the markup fill color if there is one (user defined markup overrides),
		// otherwise the default color for the kind of node
		Color color = getMarkupFillColor(rawNode, markup);
		if (color == null) {
			color = this.getFillColorFor(nodeKind, isFolder);
        }
		// A markup background color overrides the default color for the node's kind and folder
		// state.
		setFillColor(ynode, color, isFolder, depth, 25);
	
		Color c = null;
		
		if ((c = (Color) rawNodeProperties.get(MarkupProperty.NODE_GROUP_COLOR)) != null) {
			setGroupBackgroundColor(ynode, c);
		}
		
		LineStyle borderStyle = (LineStyle) rawNodeProperties
				.get(MarkupProperty.NODE_BORDER_STYLE);
		Integer borderWeight = (Integer) rawNodeProperties
				.get(MarkupProperty.NODE_BORDER_WEIGHT);
		// The border defaults to SOLID with weight 1.
		if (borderWeight == null)
			borderWeight = Integer.valueOf(1);
		setLineType(ynode, (borderStyle == null) ? LineStyle.SOLID : borderStyle, borderWeight.intValue());

		// line color
		c = (Color) rawNodeProperties.get(MarkupProperty.NODE_BORDER_COLOR);
		// Without markup the border color is fully transparent (alpha 0), so no border shows.
		setLineColor(ynode, (c == null) ? new Color(0, 0, 0, 0) : c);
		
		Icon icon = (Icon) rawNodeProperties
				.get(MarkupProperty.NODE_ICON);
		if (icon != null) {
			setIcon(ynode, icon);
		} else {
			setIcon(ynode, getIcon(rawNode));
		}
		
		Color sc = (Color) rawNodeProperties
				.get(MarkupProperty.NODE_SHADOW_COLOR);
		if (sc != null) {
			setShadowColor(ynode, sc);
		}
		
		MarkupProperty.NodeShape shape = (MarkupProperty.NodeShape) rawNodeProperties
				.get(MarkupProperty.NODE_SHAPE);
		if (shape != null) {
			setShape(ynode, NodeShapeConverter.toShapeType(shape));
		}
		
		String nodeLabelText = (String) rawNodeProperties
				.get(MarkupProperty.LABEL_TEXT);
		if (nodeLabelText != null) {
			setLabel(ynode, nodeLabelText, true);
			resize(ynode);
		}
		
		// label text color
		Color nc = (Color) rawNodeProperties
				.get(MarkupProperty.LABEL_TEXT_COLOR);

		// adjust text contrast based on background color (unless custom color is set)
		if(nc != null){
			setNodeTextColor(ynode, nc);
		} else { 
			adjustTextContrast(ynode);
		}
		
		// resize node to fit label if node is not a folder
		if (!hm.td(ynode))
			resize(ynode);
	}

	private String getElementKind(GraphElement atlasNode) {
		// The first matching tag wins, for example Function before ControlFlowBlock before
		// ControlFlow_Node. An untagged node gives "", which matches no key in otherRealizers, so
		// defaults are used.
		String elementKind = "";
		if(atlasNode.taggedWith(XCSG.Function)){
			elementKind = XCSG.Function;
		}else if(atlasNode.taggedWith(XCSG.ControlFlowBlock)) {
			elementKind = XCSG.ControlFlowBlock;
		}else if(atlasNode.taggedWith(XCSG.ControlFlow_Node)){
			elementKind = XCSG.ControlFlow_Node;
		}else if(atlasNode.taggedWith(XCSG.DataFlow_Node)){
			elementKind = XCSG.DataFlow_Node;
		}else if(atlasNode.taggedWith(XCSG.Variable)){
			elementKind = XCSG.Variable;
		}
		return elementKind;
	}

	@AwtThread
	private void createEdge(Edge atlasEdge, final IMarkup markup, IProgressMonitor monitor) {
		// Get yedge
		i yedge = addressProvider.getEdge(atlasEdge);

		// Realize edge to yedge
		if (yedge == null) {
			Node fromNode = atlasEdge.getNode(EdgeDirection.FROM);
			Node toNode = atlasEdge.getNode(EdgeDirection.TO);

			z fromYNode = getOrCreateNode(fromNode, markup);
			z toYNode = getOrCreateNode(toNode, markup);
			
			PropertySet edgeMarkup = markup.get(atlasEdge);

			if (edgeMarkup == null) {
				edgeMarkup = new PropertySet();
			}
            
			// contains edges are handled separately below
			if(!atlasEdge.taggedWith(XCSG.Contains)){
				/*
				 * A new node takes the node state of the node at the other end.
				 * The "to" node is checked first, then the "from" node.
				 */
				if(newNodes.contains(toYNode)){
					graph.xj(toYNode, graph.ik(fromYNode));
				}
				if(newNodes.contains(fromYNode)){
					graph.xj(fromYNode, graph.ik(toYNode));
				}
			} 

			// create edge
			String edgeLabel = getEdgeLabel(atlasEdge);
			// Contains edges never get a yedge. A self-containment edge is skipped entirely.
			// Otherwise the edge is recorded only through putDeclares, keyed by the child node.
			// Because of the early return, contains edges are never put into the provider's edge
			// map, never coloured, and never visited by the edge-deletion loop in setGraph.
			if(isContainment(atlasEdge)){
				//Create custom stuff for containers
				if(toYNode != fromYNode){
					hm.h(toYNode, fromYNode);
					//add declares edge in provider, so it can be used if need be.
					addressProvider.putDeclares(toYNode, atlasEdge);
				}
				return;
			} else {
				// The layout direction is dereferenced without a null check. The markup passed
				// here must therefore yield EDGE_LAYOUT_DIRECTION for every non-contains edge. The
				// repeated getOrCreateNode calls return the ynodes already mapped above.
				if(((LayoutDirection)edgeMarkup
						.get(MarkupProperty.EDGE_LAYOUT_DIRECTION)).equals(
								LayoutDirection.BOTTOM_TO_TOP)){
					// create flipped edge
					yedge = hm.sb(getOrCreateNode(
							toNode, markup),
							getOrCreateNode(fromNode, markup));
					// set edge arrows to flipped
					sb eReal = graph2DView.getGraph2D().sn(
							yedge);
					eReal.ch(f.y);
					eReal.vg(f.hb);
				}else{
					// create standard edge
					yedge = hm.sb(getOrCreateNode(
							fromNode, markup),
							getOrCreateNode(toNode, markup));
				}

				// Get any text for edge
				String text = (String)edgeMarkup.get(MarkupProperty.LABEL_TEXT);
				if(text != null){
					edgeLabel = text;
				}

				// Set text for edge
				if (!"".equals(edgeLabel) && edgeLabel != null) {
					graph.un(yedge, edgeLabel);
				}

				Color c = (Color) edgeMarkup.get(MarkupProperty.LABEL_TEXT_COLOR);
				if (c != null) {
					setEdgeTextColor(yedge, c);
				}

				styleEdge(atlasEdge, fromNode, toNode, yedge, monitor);
				
				// line type
				LineStyle edgeStyle = (LineStyle) edgeMarkup
						.get(MarkupProperty.EDGE_STYLE);
				Integer edgeWeight = (Integer) edgeMarkup
						.get(MarkupProperty.EDGE_WEIGHT);
				// The weight is used only when a style is given.
				if (edgeWeight == null)
					edgeWeight = Integer.valueOf(1);

				// set line type
				if (edgeStyle != null) {
					setLineType(yedge, edgeStyle, edgeWeight.intValue());
				}
			}
			addressProvider.put(yedge, atlasEdge);
		}//end if yedge not found

		// This part runs for both new and existing edges. An edge without EDGE_COLOR is reset to
		// black on every call.
		PropertySet edgeMarkup = markup.get(atlasEdge);
		if (edgeMarkup == null) {
            edgeMarkup = new PropertySet();
        }
		Color c = (Color) edgeMarkup.get(MarkupProperty.EDGE_COLOR);
		//if the edge is still null, there is nothing to style
		if (yedge == null) {
			return;
		}
		//otherwise, update the color
		if (c != null) {
			setLineColor(yedge, c);
		}else{
			setLineColor(yedge, Color.BLACK);
		}
	}

	/**
	 * This helper function determines whether the given atlas GraphElement is
	 * a containment edge in the XCSG namespace
	 */
	private boolean isContainment(GraphElement atlasEdge){
		return atlasEdge.taggedWith(XCSG.Contains);
	}
	
	/**
	 * Helper function to determine the correct label for the given edge.
	 * 
	 * <br/><br/>First attempts to apply the edge's XCSG tag(s) as a base label.<br/>
	 * Next appends any edge kind in parentheses.</br>
	 * Finally prefixes the name of the edge (if any).
	 * <br/><br/>Typical output:"someFoo() - call(instance)"
	 * 
	 * @param atlasEdge the edge to label
	 * @return the label of the edge
	 */
	private String getEdgeLabel(GraphElement atlasEdge){
		// The first matching tag sets the base label. For example, an unnamed edge tagged READ and
		// LocalDataFlow gives "read(local)". An edge with only a name gives just the name, and an
		// edge with nothing gives "".
		String label = "";
		//xcsg tag attrs
		if(atlasEdge.taggedWith(Attr.Edge.CALL)){
			label = K_CALL;
        } else if (atlasEdge.taggedWith(Attr.Edge.INVOKE)){
            label = K_INVOKE;
		} else if(atlasEdge.taggedWith(Attr.Edge.READ)){
			label = K_READ;
		} else if(atlasEdge.taggedWith(Attr.Edge.WRITE)){
			label = K_WRITE;
		} else if(atlasEdge.taggedWith(Attr.Edge.CAST)){
			label = K_CAST;
		} else if(atlasEdge.taggedWith(XCSG.Java.ThrowsClause)){
			label = K_THROWS_CLAUSE;
		} else if(atlasEdge.taggedWith(Attr.Edge.THROW)){
			label = K_THROW;
		} else if(atlasEdge.taggedWith(Attr.Edge.CATCH)){
			label = K_CATCH;
		} else if(atlasEdge.taggedWith(XCSG.Java.AnnotatedWith)){
			label = K_ANNOTATION;
		} else if(atlasEdge.taggedWith(XCSG.DataFlow_Edge)) {
			label = K_DATA_FLOW;
		}
		//edge kind
		String edgeKind = getEdgeKind(atlasEdge);
		if(edgeKind != null){
			label += ("(" + edgeKind + ")");
		}
		//if edge has valid name, prefix it to the label
		String name = (String) atlasEdge.getAttr(XCSG.name);
		if(name != null){
			if(label.isEmpty()){
				label = name;
			} else {
				label = name + " - " + label;
			}
		}
		//return
		return label;
	}

	private String getEdgeKind(GraphElement atlasEdge){
		// The first match wins. A null result means no parenthesised kind is added to the label.
		String kind = null;
		if(atlasEdge.taggedWith(XCSG.LocalDataFlow)){
			kind = LOCAL_KIND;
		}else if(atlasEdge.taggedWith(XCSG.InterproceduralDataFlow)){
			kind = INTER_KIND;
		}else if(atlasEdge.taggedWith(Attr.Edge.READ_CLASS)){
			kind = CLASS_KIND;
		}else if(atlasEdge.taggedWith(Attr.Edge.READ_INSTANCE) 
				|| atlasEdge.taggedWith(Attr.Edge.WRITE_INSTANCE)){
			kind = INSTANCE_KIND;
		}
		return kind;
	}

	//determines if a given raw graph node should be represented as a folder
	private boolean isFolder(GraphElement node) {
		// Package, Type and Project nodes are always folders. Any other node is a folder only
		// while it is the source of a contains edge collected for the current graph.
		if(isContainerElement(node) || containerElements.contains(node)){
			return true;
		}else{
			return false;
		}
	}
	
	private boolean isContainerElement(GraphElement node) {
		return node.taggedWith(XCSG.Package) || node.taggedWith(XCSG.Type) 
				|| node.taggedWith(XCSG.Project);
	}

	
	@AwtThread
	private void removeNode(z node, IMarkup markup){
		/* [Important] Remove the node from container elements if its an expanded one, 
		 * so that its descendants can be removed properly as well. 
		 */
		expandedNodes.remove(node);
		// Both the mapped element and the NodeData element are removed, so setGraph will not
		// rebuild this node as a folder later.
		containerElements.remove(addressProvider.getGraphElement(node));
		//this is basically trying to invalidate any old hack containers;
		containerElements.remove(((AtlasAddressProvider.NodeData) addressProvider.get(node)).nodeGraphElement);
		addressProvider.removeNode(node);
		//remove all edges connected to the desired node
		removeAllEdges(node.w());
		
		/* [Important] Again, we remove the node again here to ensure that if inner
		 * nodes are added after outer ones, they can be cleaned up more effectively.
		 */
		expandedNodes.remove(node);
		
		//get a pointer to the parent node
		z parent = hm.b(node);
		//get the parent's graph element
		GraphElement parentGraphElement = addressProvider.getGraphElement(parent);
		//delete the node
		graph.ig(node);
		//after we removed the node, see if its parent is a lonely folder
		//or if the parent is a parentless folder
		if(parent != null){
			if(hm.f(parent).g() == 0) {
				if(hm.e(parent)
						|| hm.td(parent)){
					//first ensure the parent should NOT be a group node
					//and its bounds are correct
					if(parentGraphElement == null || 
							!isContainerElement(parentGraphElement)){
						hm.dc(parent);
						//invalidate folder
						expandedNodes.remove(parent);
						containerElements.remove(parentGraphElement);
						// save the old realizer
						ec old = graph.ro(parent);
						//Fetch nonfolder if possible, other wise use default.
						ec newrealizer = graph.wo().q();
						if(parentGraphElement != null){
							String kind = getElementKind(parentGraphElement) + NONFOLDER_SUFFIX;
							newrealizer = otherRealizers.containsKey(kind) ? otherRealizers.get(kind).q() : newrealizer;
						}
						graph.no(parent, newrealizer);
						
						// transfer old node title to new node
						setLabel(parent, old.sc(), false);
						//finally, lets not forget to markup the node
						//since we are drawing it on the fly.
						decorateNode(parentGraphElement, parent, markup);
					}
				}
				if(!hm.bb(parent)){
                    graph.hk(parent, 1, 1);
                }
			}
		}
	}

	private void removeAllEdges(ab cur){
		for(; cur.d(); cur.c()){
			removeEdge(cur.l());
		}
	}
	
	private void removeEdge(i edge){
		addressProvider.removeEdge(edge);
		graph.hi(edge);
	}
	
	private byte getNodeShape(GraphElement node) {
		// The same value 8 is checked in getOrCreateNode to set the label flag for control flow
		// nodes.
		if (node.taggedWith(XCSG.ControlFlowCondition))
			return 8;
		else
			return 1;
	}
	
	
	private void styleEdge(Edge atlasEdge, Node fromNode, Node toNode, i yedge, IProgressMonitor monitor) {
		// Map the edge to a source correspondence, used when the edge is double-clicked
		if(atlasEdge.taggedWith(Attr.Edge.CALL)){
			List<SourceCorrespondence> sourceCorrespondenceList = (List<SourceCorrespondence>)atlasEdge.getAttr(XCSG.sourceCorrespondence);
			if(sourceCorrespondenceList != null && !sourceCorrespondenceList.isEmpty()){
				edgeCorrespondences.c(yedge, sourceCorrespondenceList);
			}else{
				attachSourceCorrespondence(atlasEdge.getNode(EdgeDirection.FROM), yedge);
			}
		} else if (atlasEdge.taggedWith(Attr.Edge.READ)
				|| atlasEdge.taggedWith(Attr.Edge.WRITE)
				|| atlasEdge.taggedWith(Attr.Edge.CAST)
				|| atlasEdge.taggedWith(Attr.Edge.THROW)
				|| atlasEdge.taggedWith(Attr.Edge.CATCH)
				|| atlasEdge.taggedWith(XCSG.Java.AnnotatedWith)
				|| atlasEdge.taggedWith(Attr.Edge.INVOKE)) {
			// use the edge's own source correspondence list if it has one
			Object corr = attachSourceCorrespondenceList(atlasEdge, yedge);
			if(corr == null){
				//otherwise use the "to" side source correspondence
				attachSourceCorrespondence(atlasEdge.getNode(EdgeDirection.TO), yedge);
			}
		} else {
			// use the edge's own source correspondence list if it has one
			Object scl = attachSourceCorrespondenceList(atlasEdge, yedge);
			if(scl == null){
				//otherwise use the "from" side source correspondence
				attachSourceCorrespondence(atlasEdge.getNode(EdgeDirection.FROM), yedge);
			}
		}
	}

	private SourceCorrespondence attachSourceCorrespondence(Node node,
			i yedge) {
		//use the node's correspondence for the 
		//edge->correspondence map
		SourceCorrespondence corr = findSourceCorrespondence(node);
		if(corr != null) {
			List<SourceCorrespondence> list = new LinkedList<SourceCorrespondence>();
			list.add(corr);
			edgeCorrespondences.c(yedge, list);
		}
		return corr;
	}
	
	private Object attachSourceCorrespondenceList(GraphElement edge,
			i yedge) {
		List<SourceCorrespondence> scl = getSourceCorrespondenceList(edge);
		// an empty list is none, so the caller falls back to a node's correspondence
		if(scl != null && !scl.isEmpty()){
			edgeCorrespondences.c(yedge, scl);
			return scl;
		}
		return null;
	}
	
	@BackgroundThread
	public void fitAndLayout(final IProgressMonitor monitor) {
		fitAndLayout(monitor, LayoutUtil.getDefaultHierarchicLayouter());
	}
	


	@BackgroundThread
	public void fitAndLayout(final IProgressMonitor monitor,
	        final u layouter) {
	    try {
	        // Fitting runs on the AWT thread. The layout itself runs on the calling thread.
	        ThreadingHandler.getInstance().invokeAndWait(() -> {
	            graph2DView.fitContent();
	            graph2DView.updateUI();
	        });
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }

	    LayoutUtil.layoutGraph(graph2DView, layouter, monitor);

	    // update the new nodes info
	    newNodes.clear();
	}

	//Find and return the source correspondence of a raw node.
	//If the node has no immediate source correspondence, the containers
	//on its incoming contains edges are searched
	private SourceCorrespondence findSourceCorrespondence(Node rawGraphElement){
		//first see if node has one
		SourceCorrespondence sourceCorrespondence = getSourceCorrespondence(rawGraphElement);
		if(sourceCorrespondence == null){
			//if it has no source correspondence, then try searching the into-edges
			//and setting the source correspondence to any found from-node
			for(Edge edge : Graph.U.edges(rawGraphElement, NodeDirection.IN).tagged(XCSG.Contains)){
				GraphElement to = edge.getNode(EdgeDirection.TO);
				Node from = edge.getNode(EdgeDirection.FROM);
				if(to.equals(rawGraphElement)){
					sourceCorrespondence = getSourceCorrespondence(from);
					//ensure non-null source correspondence is found before finishing search
					if(sourceCorrespondence != null){
						return sourceCorrespondence;
					}
				}
			}
		}
		return sourceCorrespondence;
	}

	private SourceCorrespondence getSourceCorrespondence(GraphElement rawGraphElement) {
		return (SourceCorrespondence) rawGraphElement.getAttr(XCSG.sourceCorrespondence);
	}
	
	private List<SourceCorrespondence> getSourceCorrespondenceList(GraphElement rawGraphElement) {
		return (List<SourceCorrespondence>) rawGraphElement.getAttr(XCSG.sourceCorrespondence);
	}
	
	private String getNodeLabel(Node atlasNode){
		String nodeName = getName(atlasNode);
		if (nodeName == null) {
			nodeName = "";
		} else {
			// An anonymous type named "1" with supertype "Runnable" is labelled "1\nnew Runnable()
			// {...}". A null name gives "" and skips this.
			if (isAnonymous(atlasNode)) {
				String supertypeName = getSupertypeName(atlasNode);
				if (supertypeName != null) {
					StringBuilder builder = new StringBuilder();
					builder.append(nodeName);
					builder.append("\n");
					builder.append("new ");
					builder.append(supertypeName);
					builder.append("() {...}");
					nodeName = builder.toString();
				}
			}
		}
		return nodeName;
	}

	private String getSupertypeName(Node atlasNode) {
		String className = null;
		for(Edge edge : Graph.U.edges(atlasNode, NodeDirection.OUT)){
			if(edge.taggedWith(XCSG.Supertype)){
				Node n = edge.getNode(EdgeDirection.TO);
				// An interface supertype is returned at once. A class supertype is only
				// remembered, and only when the node itself is a Java class. So interfaces take
				// precedence, and null means no usable supertype.
				if (n.taggedWith(XCSG.Java.Interface)) {
					return getName(n);
				}
				if (atlasNode.taggedWith(XCSG.Java.Class)) {
					className = getName(n);
				}
			}
		}
		return className;
	}

	//Returns the currently used/specified fillcolor for the given raw node
	@AwtThread
	public Color getFillColorForNode(GraphElement rawNode){
		return getFillColorFor(getElementKind(rawNode), isFolder(rawNode));
	}

	/**
	 * Return the fill color for a raw node taking into account any markup
     * and then what that is not available, using the default identification
     * logic.
	 * @param rawNode raw node
	 * @param markup markup
	 * @return default fill color
	 */
	@AwtThread
	public Color getFillColorForNode(GraphElement rawNode, IMarkup markup){
        Color c = getMarkupFillColor(rawNode, markup);
        if(c == null) {
            c = getFillColorForNode(rawNode);
        }
		return c;
	}
	
	@AwtThread
	private Color getFillColorFor(String nodeKind, boolean isFolder) {
		//Fetch default options
		ec realizer = otherRealizers.get(nodeKind +
								(isFolder ? FOLDER_SUFFIX : NONFOLDER_SUFFIX));
		if(realizer != null){
			return getFillColor(realizer);
		} else if(isFolder){
			t hierarchicRealizers = (t) hm.rb();
			return getFillColor(hierarchicRealizers.lb());
		} else {
			return getFillColor(graph.wo());
		}
	}
	
	private Color getMarkupFillColor(GraphElement rawGraphElement, IMarkup markup) {
        // The markup must not be null. The result is null when there is no NODE_BACKGROUND_COLOR.
        PropertySet rawNodeProperties = markup.get(rawGraphElement);
        if (rawNodeProperties == null) {
            rawNodeProperties = new PropertySet();
        }

        return (Color) rawNodeProperties.get(MarkupProperty.NODE_BACKGROUND_COLOR);
    }	

	void adjustTextContrast(z node) {
        ec realizer = graph.ro(node);
        Color c = getFillColor(realizer);
        lf label = realizer.ec();
        // Weighted brightness of the fill color. The weights add up to 1.0, so the result stays in
        // 0..255. For example, the function fill (88,128,176) gives sqrt(0.241*7744 + 0.691*16384
        // + 0.068*30976) = sqrt(15294), about 123, and pure white gives 255.
        int brightness = (int) Math.sqrt(0.241 * (c.getRed() * c.getRed()) + 0.691
                * (c.getGreen() * c.getGreen()) + 0.068
                * (c.getBlue() * c.getBlue()));
        // Fills darker than 130 get white text and all others get black. The function fill above
        // (123) therefore gets a white label.
        if (brightness < 130) {
            label.zc(Color.WHITE);
        } else {
            label.zc(Color.BLACK);
        }
    }

	private void exportGraph(File file) throws IOException {
		final String filename = file.getAbsolutePath();
		new r().c(graph, filename);
	}
	
	private void openInEditor(List<SourceCorrespondence> list){
		// Only the first entry is checked for null. The whole list is passed to the editor.
		SourceCorrespondence sc = list.get(0);
		if(sc == null) return;
		EditorUtils.getInstance().openFileinEditor(list, displayer);
	}
	
	class CustomEditMode extends zd {
        
        private static final String PLUGIN_ID = "com.garravik.atlas.ui"; //$NON-NLS-1$
        private static final String LISTENER_EXTENSION_POINT = "doubleClickListeners"; //$NON-NLS-1$
        private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
    
        public CustomEditMode() {
            super();
            // Users cannot create nodes or edges in this view. The structure comes only from
            // setGraph.
            allowNodeCreation( false );
            allowEdgeCreation( false );
            getMouseInputMode().un( true );
        }
        
        @Override
        @AwtThread
        public void mouseClicked( double x, double y )
        {
        	super.mouseClicked(x, y);
        
        	MouseEvent e = lastClickEvent;
        	
            // handle double click event
            if ( e.getClickCount() == 2 ) {
                sg hitInfo = view.getHitInfoFactory().b(x, y, 3, true);
    
                // get the element nested within the Node
                z node = hitInfo.nb();
                GraphElement element = addressProvider.getGraphElement(node);
                
                if (element != null) {
                    // Get corresponding YNode
                    GraphElement atlasToElement = element;
                    SourceCorrespondence sc = nodeCorrespondences.get(node) != null 
                            ? (SourceCorrespondence) nodeCorrespondences.get(node) : null;
                    Q q = Common.codemap().edgesTaggedWithAny(XCSG.Contains);
                    
                    //walk up the containers of the element until one
                    //has a source correspondence
                    while ( sc == null && node instanceof z ) {

                        atlasToElement = q.predecessors(Common.toQ(atlasToElement)).eval().nodes().getFirst();
                        if(atlasToElement == null) {
                            break;
                        }
                        node = addressProvider.getNode(atlasToElement);
                        sc = nodeCorrespondences.get(node) != null 
                                ? (SourceCorrespondence) nodeCorrespondences.get(node) : null;
                    }
                    if(sc != null){
                        List<SourceCorrespondence> list = new LinkedList<SourceCorrespondence>();
                        list.add(sc);
                        openInEditor(list);
                    } 
                    
                    // Since we found an element in the graph, notify all the listeners that we double clicked the element
    				runDoubleClickListeners(element);
                }
                
                // edge under the cursor
                i yEdge = hitInfo.lb();
                List<SourceCorrespondence> list = (List<SourceCorrespondence>) edgeCorrespondences.get(yEdge);
                if ( list != null ) {
                    openInEditor(list);
                }
                
                // verify that we're not clicking on a frontier edge
                GraphElement ge = addressProvider.getGraphElement(yEdge);
                if (ge != null) {
                    // Since we found an element in the graph, notify all the listeners that we double clicked the element
    				runDoubleClickListeners(ge);
                } else {
                	// An unmapped edge is checked against the frontier edges. Explore listeners
                	// are notified only when the displayer is a SelectionDetailView.
                	if (frontierController.isFrontierEdge(yEdge)) {
                		// open the explore toolbar link
                		FrontierEdge fEdge = frontierController.getFrontierEdge(yEdge);
                		if (displayer instanceof SelectionDetailView) {
                			SelectionDetailView sdv = (SelectionDetailView)displayer;
                			FrontierEdgeExploreUtil.notifyListener(fEdge, sdv.getLastGraphedSelection(), sdv);
                		}
                	}
                }
            } else if (e.getClickCount() == 1) {
                // otherwise if we clicked on border of the group node,
                // then expand/collapse based off current status.
                sg hi = getHitInfo(e);
                z yn = hi.nb();
                if(yn == null){
                    return;
                }
                ec nr = graph.ro(yn);
                l gnr;
                // Only group realizers, directly or wrapped in the proxy type, react to a border
                // click. Any other click returns here.
                if(nr instanceof l){
                    gnr = (l)nr;
                }else if (nr instanceof s) {
                    s p = (s)nr;
                    if(p.hf() instanceof l){
                        gnr = (l)p.hf();
                    }else return;
                }else return;
    
                boolean yedClickedBorder = gnr.wp().od().if_(x, y);
                if(yedClickedBorder){
                    // The node state captured before toggling is written back afterwards, so
                    // toggling does not change it.
                    n state = graph.ik(yn);
                    boolean relayout = false;
                    // open or close the group node through the yFiles group actions
                    if(hm.e(yn)){
                        mg._o closeGroups = new mg._o();
                        closeGroups.cb(view);
                        graph.xj(yn, state);
                        graph.hk(yn, 1, 1);
                        relayout = true;
                    }else{
                        mg._e openFolders = new mg._e();
                        openFolders.cc(view);
                        graph.hk(yn, 1, 1);
                        graph.xj(yn, state);
                    }
                    
                    final boolean toLayout = relayout;
                    Job laidoutJob = new Job(Messages.relayout_after_closing_group_node) {
                        
                        @Override
                        @BackgroundThread
                        protected IStatus run(IProgressMonitor monitor) {
                            try{
                                u hierarchicLayouter = LayoutUtil.getDefaultHierarchicLayouter();
                                // The relayout keeps the current zoom factor. A cancelled layout
                                // ends the job with CANCEL_STATUS.
                                LayoutUtil.setKeepZoomFactor(hierarchicLayouter, true);
                                
                                if(toLayout){
                                    fitAndLayout(monitor, hierarchicLayouter);
                                }
                            }catch(OperationCanceledException exception){
                                return Status.CANCEL_STATUS;
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    laidoutJob.schedule();
                }
            }
    
        }
        
        private void runDoubleClickListeners(GraphElement ge) {
        	// Get all of the double-click listener contributions
    		IExtensionRegistry registry = Platform.getExtensionRegistry();
    		// Contributions are read again on every double-click, and each listener is a new
    		// instance. A failing listener is logged and the rest still run. Objects that are not
    		// IAtlasDoubleClickListener are ignored.
    		IConfigurationElement[] configurations = registry.getConfigurationElementsFor(PLUGIN_ID, LISTENER_EXTENSION_POINT);
    		for (IConfigurationElement configuration : configurations) {
    			try {
    				Object possibleListener = configuration.createExecutableExtension(CLASS_ATTRIBUTE);
    				if (possibleListener instanceof IAtlasDoubleClickListener) {
    					IAtlasDoubleClickListener listener = (IAtlasDoubleClickListener) possibleListener;
    					listener.handleDoubleClick(ge);
    				}
    			} catch (Exception ex) {
    				Log.error("Error loading contributed indexer "+configuration, ex);
    			}
    		}
        }
    
    }

	private static Graph toUncheckedGraph(final Graph graph) {
	    // The copy holds its own node and edge sets, so later changes to the source graph do not
	    // affect it.
	    final AtlasSet<Node> nodes = new RetainedProxyGraphElementAtlasHashSet<Node>();
	    final AtlasSet<Edge> edges = new RetainedProxyGraphElementAtlasHashSet<Edge>();

	    nodes.addAll(graph.nodes());
	    edges.addAll(graph.edges());

	    return new UncheckedGraph(nodes, edges);
	}
}
