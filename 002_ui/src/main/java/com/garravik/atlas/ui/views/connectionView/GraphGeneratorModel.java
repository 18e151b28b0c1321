package com.garravik.atlas.ui.views.connectionView;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.garravik.atlas.core.db.graph.Node;
import com.garravik.atlas.core.db.set.AtlasHashSet;
import com.garravik.atlas.core.db.set.AtlasSet;
import com.garravik.atlas.core.index.common.SourceCorrespondence;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.markup.MarkupProperty;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.query.Query;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.script.StyledResult;
import com.garravik.atlas.core.xcsg.XCSG;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.RGB;

/**
 * The Connection View's model: the resources of its four panes, the graph kind and the highlight colour, and
 * the connection graph they give. A pane's resources stand for the indexed elements whose source lies in
 * them; these are found once per change of the pane or the index.
 */
public class GraphGeneratorModel {

	private static final GraphGeneratorModel INSTANCE = new GraphGeneratorModel();

	private final TreeModel roots = new TreeModel(), leaves = new TreeModel(), omissions = new TreeModel(),
			highlights = new TreeModel();
	private final Map<TreeModel, Q> elements = new ConcurrentHashMap<TreeModel, Q>();
	private volatile GraphKind graphKind = GraphKind.CALL;
	private volatile RGB rgb = new RGB(255, 200, 0);

	private GraphGeneratorModel() {
		for (TreeModel model : new TreeModel[] { roots, leaves, omissions, highlights })
			model.addListener(() -> elements.remove(model));
	}

	/** Returns the shared model. */
	public static GraphGeneratorModel getInstance() {
		return INSTANCE;
	}

	/** Returns the Roots pane's model. */
	public TreeModel getRoots() {
		return roots;
	}

	/** Returns the Leaves pane's model. */
	public TreeModel getLeaves() {
		return leaves;
	}

	/** Returns the Omissions pane's model. */
	public TreeModel getOmissions() {
		return omissions;
	}

	/** Returns the Highlights pane's model. */
	public TreeModel getHighlights() {
		return highlights;
	}

	/** Swaps the resources of the roots and the leaves. */
	public void swapRootsLeaves() {
		List<IResource> oldRoots = roots.getResources();
		roots.set(leaves.getResources());
		leaves.set(oldRoots);
	}

	/** Returns the kind of graph drawn. */
	public GraphKind getGraphKind() {
		return graphKind;
	}

	/** Sets the kind of graph drawn. */
	public void setGraphKind(GraphKind graphKind) {
		this.graphKind = graphKind;
	}

	/** Returns the highlight colour. */
	public RGB getRGB() {
		return rgb;
	}

	/** Sets the highlight colour. */
	public void setRGB(RGB rgb) {
		this.rgb = rgb;
	}

	/** Forgets the elements found for the panes, because the index changed. */
	public void indexChanged() {
		elements.clear();
	}

	/**
	 * Returns the connection graph of the current kind from the roots to the leaves without the omissions,
	 * with the highlights in the highlight colour.
	 */
	public StyledResult generateGraph() {
		Q result = graphKind.getScript().connect(elementsOf(roots), elementsOf(leaves), elementsOf(omissions));
		Markup markup = new Markup();
		RGB c = rgb;
		markup.set(elementsOf(highlights), MarkupProperty.NODE_BACKGROUND_COLOR, new Color(c.red, c.green, c.blue));
		return new StyledResult(result, markup);
	}

	/** Returns the indexed elements whose source lies in the model's resources. */
	private Q elementsOf(TreeModel model) {
		return elements.computeIfAbsent(model, m -> {
			List<IResource> resources = m.getResources();
			AtlasSet<Node> nodes = new AtlasHashSet<Node>();
			for (Node node : Query.universe().eval().nodes()) {
				Object sc = node.getAttr(XCSG.sourceCorrespondence);
				if (sc instanceof SourceCorrespondence && ((SourceCorrespondence) sc).getSourceFile() != null)
					for (IResource r : resources)
						if (r.getFullPath().isPrefixOf(((SourceCorrespondence) sc).getSourceFile().getFullPath()))
							nodes.add(node);
			}
			return Common.toQ(Common.toGraph(nodes));
		});
	}
}
