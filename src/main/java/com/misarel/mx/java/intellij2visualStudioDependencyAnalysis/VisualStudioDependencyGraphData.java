/*
 * Builds the text of a DGML directed graph from a dependency database. processDependencyDatabase
 * feeds each node path and each dependent/dependency pair, prefixed with "root/", into
 * processNodePath, which registers a node for the path and for each parent directory up to the
 * root, recording child-to-parent containment bindings; dependency edges go into a per-node set.
 * compileToFileTextData then writes the Nodes, Links (containment first, then dependencies) and
 * Categories sections, skipping excluded roots and packages flagged by a debug marker file. The
 * nested classes model each XML element as a line object whose attributes are gathered through a
 * chain of compileFileLineProperties overrides, base class first. The package category function
 * must be set before processing, because package nodes read it only when they are created.
 */
package com.misarel.mx.java.intellij2visualStudioDependencyAnalysis;

import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.LazyInitStrictHashtable;
import com.misarel.mx.java.StrictHashSet;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.interfaces.IReturnsSelf;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.util.ArrayList;

public final class VisualStudioDependencyGraphData
{
    /**
     * Stripped from package labels when OMIT_COMMON_PACKAGE_ROOT_IN_PACKAGE_NODES is true, so
     * "root/com/example/util" is labelled "util" rather than "com.example.util".
     */
    private static final String COMMON_PACKAGE_ROOT = "com.example.";
    
    private static final boolean OMIT_COMMON_PACKAGE_ROOT_IN_PACKAGE_NODES = true;
    /**
     * Default for each PackageNode's Group attribute; with false, package nodes are written as
     * "Collapsed" unless set otherwise.
     */
    private static final boolean CONTAINERS_START_EXPANDED = false;
    private static final boolean OUTPUT_FULL_NAMES_IN_NESTED_PACKAGE_NODES = true;
    
    private static final boolean OMIT_MARKED_DEBUG_UTIL_PACKAGES = true;
    
    
    /**
     * With FLATTEN_PACKAGE_HIERARCHY, compileToFileTextData links every package node straight to
     * the root node, while class nodes keep a link to their own parent package.
     */
    private static final GraphStructureOutputMode GRAPH_STRUCTURE_OUTPUT_MODE =
        GraphStructureOutputMode.FLATTEN_PACKAGE_HIERARCHY;
    
    /**
     * Background colours are eight-digit hex strings whose first pair is FF; the number becomes
     * part of the category Id, so Category(9, ...) has Id "Category9".
     */
    private static final Category CLASS_CATEGORY = new Category(9, "#FF00539C");
    private static final Category INTERFACE_CATEGORY = new Category(10, "#FF672878");
    private static final Category XML_CATEGORY = new Category(9, "#FF" + "FFCD22");
    
    /**
     * Shared by every instance: Id and label are both "root" (no "root/" prefix to strip), it gets
     * no category because the function returns null, and it is the only node marked expanded.
     */
    private static final NodeBase COMMON_ROOT_PACKAGE_NODE = PackageNode.fromPath("root", packagePath -> null)
        .setInitiallyExpanded(true);
    
    /**
     * Kept out of categoryTable and appended separately at the end of the Categories section;
     * every ContainmentLink refers to its Id.
     */
    private static final ContainmentCategory CONTAINMENT_CATEGORY = new ContainmentCategory();
    
    
    
    /**
     * Keyed by the full "root/..." path; each path is entered once, because processNodePath
     * returns early for known paths.
     */
    private final StrictHashtable<String, NodeBase> nodeTable = new StrictHashtable<>();
    private final StrictHashtable<String, CategoryBase> categoryTable = new StrictHashtable<>();
    
    
    /**
     * Maps a child path to the path before its last '/'; "root" has no entry because it contains
     * no slash.
     */
    private final StrictHashtable<String, String> nodeContainmentBindings = new StrictHashtable<>();
    /**
     * Maps a dependent node path to the set of paths it depends on, so a pair reported twice
     * yields one link.
     */
    private final LazyInitStrictHashtable<String, StrictHashSet<String>> nodeDependencyTable =
        LazyInitStrictHashtable.newInstanceWithValueInitFunc(_unused -> new StrictHashSet<>());
    
    /**
     * Holds the parent directory of every "__debugPackageMarker.txt" path seen; filled only during
     * processing, so compile after processing.
     */
    private final StrictHashSet<String> debugPackageRoots = new StrictHashSet<>();
    
    /**
     * Invoked with the full "root/..." path of each new package node; while null, package nodes
     * get no category.
     */
    private Func1<String, Category> packageNodeCategoryEvaluationFunc;
    
    
    
    public VisualStudioDependencyGraphData ()
    {
        // Registering "root" first gives every processed path an existing top container, which
        // ends the upward recursion in processNodePath and is the target of the flattened
        // containment links.
        addNode(COMMON_ROOT_PACKAGE_NODE);
    }
    
    
    
    /**
     * Nodes created before this call keep the category computed when they were made.
     */
    public void setPackageNodeCategoryEvaluationFunc (final Func1<String, Category> evaluationFunc)
    {
        this.packageNodeCategoryEvaluationFunc = evaluationFunc;
    }
    
    
    public void processDependencyDatabase (final DependencyDatabase database)
    {
        // Both callbacks add the "root/" prefix before registering, so stored paths always hang
        // under the root node.
        database.__iterateThroughDependencies(
            nodePath -> processDependencyDbNodePath(nodePath),
            (dependentNodePath, dependencyNodePath) -> processDependencyDbNodeDependency(
                dependentNodePath, dependencyNodePath
            )
        );
    }
    
    public String compileToFileTextData (final DependencyGraphDataCompilationArgs args)
    {
        // Excluded roots get the same "root/" prefix as stored paths; matching is by prefix, so
        // "com/example/test" drops "root/com/example/test" and everything beneath it.
        final ArrayList<String> excludedNodePaths =
            IterableOps.convert(args.ExcludedRootPaths, rootPath -> "root/" + rootPath);
        
        final StringBuilder stringBuilder = new StringBuilder();
        
        // Writes the XML declaration and the DGML root element in the Visual Studio DGML namespace
        // before opening the Nodes section.
        stringBuilder
            .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            .append("\n<DirectedGraph GraphDirection=\"LeftToRight\" Layout=\"Sugiyama\" ZoomLevel=\"-1\" " +
                "xmlns=\"http://schemas.microsoft.com/vs/2009/dgml\">")
            .append("\n\t<Nodes>");
        
        IterableOps.forEach(
            nodeTable.__getValues(),
            
            node -> {
                // A node is omitted if its path starts with an excluded root or it, or any of its
                // ancestors, is under a debug package.
                if (StringOps.startsWithAny(node.Id, excludedNodePaths))
                    return;
                
                if (isPartOfDebugPackage(node.Id))
                    return;
                
                stringBuilder.append(node.compileToFileLine());
            }
        );
        
        stringBuilder
            .append("\n\t</Nodes>")
            .append("\n\t<Links>");
        
        // Containment links are produced from the bindings, so the root node never gets a link to
        // itself.
        IterableOps.forEach(nodeContainmentBindings.__getKeys(), nodePath -> {
            if (StringOps.startsWithAny(nodePath, excludedNodePaths))
                return;
            
            if (isPartOfDebugPackage(nodePath))
                return;
            
            final NodeBase nodeObj = nodeTable.get(nodePath);
            
            // Since && binds tighter than ||, this reads as (node-flatten mode and leaf) or
            // (package-flatten mode and package); the parent's exclusion checks below apply only
            // to the else branch.
            if (GRAPH_STRUCTURE_OUTPUT_MODE == GraphStructureOutputMode.FLATTEN_NODE_HIERARCHY
                && nodeObj instanceof LeafNodeBase ||
                
                GRAPH_STRUCTURE_OUTPUT_MODE == GraphStructureOutputMode.FLATTEN_PACKAGE_HIERARCHY
                    && nodeObj instanceof PackageNode)
            {
                // link it directly to the common root node
                stringBuilder.append(new ContainmentLink(
                    nodeTable.get("root"),
                    
                    nodeObj
                ).compileToFileLine());
            }
            else
            {
                // When the parent is filtered out, the link is skipped but the child node itself
                // was still written above, leaving it with no container link.
                final String parentNodePath = nodeContainmentBindings.get(nodePath);
                
                if (StringOps.startsWithAny(parentNodePath, excludedNodePaths))
                    return;
                
                if (isPartOfDebugPackage(parentNodePath))
                    return;
                
                stringBuilder.append(new ContainmentLink(nodeTable.get(parentNodePath), nodeObj).compileToFileLine());
            }
        });
        
        // Only paths that appeared as dependents in processNodeDependency are keys here; each of
        // its dependencies becomes one link.
        IterableOps.forEach(nodeDependencyTable.__getInternalInstance().__getKeys(), nodePath -> {
            if (StringOps.startsWithAny(nodePath, excludedNodePaths))
                return;
            
            if (isPartOfDebugPackage(nodePath))
                return;
            
            IterableOps.forEach(nodeDependencyTable.get(nodePath), dependencyNodePath -> {
                if (StringOps.startsWithAny(dependencyNodePath, excludedNodePaths))
                    return;
                
                if (isPartOfDebugPackage(dependencyNodePath))
                    return;
                
                // Both ends exist in nodeTable because processNodeDependency registers them before
                // recording the edge; dependency links carry no category attribute.
                stringBuilder.append(new DependencyLink(
                    nodeTable.get(nodePath), nodeTable.get(dependencyNodePath)).compileToFileLine()
                );
            });
        });
        
        stringBuilder
            .append("\n\t</Links>")
            .append("\n\t<Categories>");
        
        IterableOps.forEach(categoryTable.__getValues(), category -> stringBuilder.append(category.compileToFileLine()));
        
        // Table categories come first, then the containment category, then the closing tags.
        stringBuilder
            .append(CONTAINMENT_CATEGORY.compileToFileLine())
            .append("\n\t</Categories>")
            .append("\n</DirectedGraph>");
        
        return stringBuilder.toString();
    }
    
    /**
     * The initializer receives a fresh args object, and whatever it returns is used for
     * compilation.
     */
    public String compileToFileTextData (final Initializer<DependencyGraphDataCompilationArgs> compilationArgsBuilder)
    {
        return compileToFileTextData(compilationArgsBuilder.initialize(new DependencyGraphDataCompilationArgs()));
    }
    
    public String compileToFileTextData ()
    {
        return compileToFileTextData(new DependencyGraphDataCompilationArgs());
    }
    
    
    
    
    
    /**
     * Checks the path itself and then each ancestor, stripping the last segment recursively; e.g.
     * with root "root/a/dbg", "root/a/dbg/X.java" fails the first test, then "root/a/dbg" ends
     * with the marked root and returns true.
     */
    private boolean isPartOfDebugPackage (final String nodePath)
    {
        for (final String markedRoot : debugPackageRoots)
            if (nodePath.endsWith(markedRoot))
                return true;
        
        if (nodePath.contains("/"))
            return isPartOfDebugPackage(StringOps.substringBeforeLastCharOccurrence(nodePath, '/'));
        
        return false;
    }
    
    
    
    
    
    /**
     * A node's category is registered the first time a category with that Id is seen; later
     * categories sharing the Id are not added.
     */
    private void addNode (final NodeBase node)
    {
        this.nodeTable.add(node.Id, node);
        
        if (node.Category != null && !this.categoryTable.containsKey(node.Category.Id))
            this.addCategory(node.Category);
    }
    
    private void addCategory (final CategoryBase category)
    {
        this.categoryTable.add(category.Id, category);
    }
    
    
    /**
     * Returning early on a known path stops the upward walk at the first ancestor already
     * registered and keeps containment bindings from being added twice.
     */
    private void processNodePath (final String nodePath)
    {
        if (this.nodeTable.containsKey(nodePath))
            return;
        
        // Only ".java" paths become class nodes; every other path, including the marker file
        // itself, becomes a package node.
        if (nodePath.endsWith(".java"))
            this.addNode(ClassNode.fromPath(nodePath));
        else
        {
            this.addNode(PackageNode.fromPath(nodePath, this.packageNodeCategoryEvaluationFunc));
            
            // a marker file flags its containing package as a debug package
            if (nodePath.endsWith("/__debugPackageMarker.txt"))
                this.debugPackageRoots.add(StringOps.substringBeforeLastCharOccurrence(nodePath, '/'));
        }
        
        
        // Walks up the tree: "root/com/a/B.java" binds to "root/com/a", which binds to "root/com",
        // which binds to "root", where the recursion stops because "root" already exists.
        if (nodePath.contains("/"))
        {
            final String containerDirPath = StringOps.substringBeforeLastCharOccurrence(nodePath, '/');
            
            this.nodeContainmentBindings.add(nodePath, containerDirPath);
            this.processNodePath(containerDirPath);
        }
    }
    
    /**
     * Both endpoints are registered before the edge is stored, so compilation can look up both
     * nodes by path.
     */
    private void processNodeDependency (final String nodePath, final String dependencyPath)
    {
        this.processNodePath(nodePath);
        this.processNodePath(dependencyPath);
        
        this.nodeDependencyTable.get(nodePath).add(dependencyPath);
    }
    
    
    
    
    /**
     * Gives database paths the same prefix as the root node's Id, so they nest under it.
     */
    private String formatDependencyDbPath (final String path)
    {
        return "root/" + path;
    }
    
    
    private void processDependencyDbNodePath (final String nodePath)
    {
        this.processNodePath(this.formatDependencyDbPath(nodePath));
    }
    
    private void processDependencyDbNodeDependency (final String nodePath, final String dependencyPath)
    {
        this.processNodeDependency(this.formatDependencyDbPath(nodePath), this.formatDependencyDbPath(dependencyPath));
    }
    
    
    
    
    
    /**
     * Indicates how the nodes in the graph will be structured.
     */
    private enum GraphStructureOutputMode
    {
        /**
         * Nodes will be structured naturally, in a tree.
         */
        NORMAL,
        /**
         * Nodes will be organized as a flat list of files, but packages will retain their tree structure.
         */
        FLATTEN_PACKAGE_HIERARCHY,
        /**
         * Nodes will be organized as a flat list of files and packages.
         */
        FLATTEN_NODE_HIERARCHY,
    }
    
    
    /**
     * <p>
     *      Identifies the annotated method as explicitly requesting to be called by methods overriding it.
     * </p>
     * <p>
     *      It doesn't guarantee anyone overriding it will comply, but if it is honored, whatever the method
     *      has to do will be executed by the overriding method.
     * </p>
     * <p>
     *      This annotation should be applied to any method that a method overriding it shall not fail to call.
     * </p>
     */
    private @interface CallSuper {}
    
    
    
    
    
    private static final class XmlNode extends LeafNodeBase
    {
        private XmlNode (final String id, final String label, @Nullable final Category category)
        {
            super(id, label, category);
        }
        
        
        /**
         * The label is the last path segment with ".xml" removed; replace removes every occurrence
         * in that segment, not only a trailing one.
         */
        public static XmlNode fromPath (final String nodePath)
        {
            return new XmlNode(
                nodePath,
                StringOps.substringAfterLastCharOccurrence(nodePath, '/').replace(".xml", ""),
                XML_CATEGORY
            );
        }
        
    }
    
    
    private static final class ClassNode extends LeafNodeBase
    {
        private ClassNode (final String id, final String label, @Nullable final Category category)
        {
            super(id, label, category);
        }
        
        
        /**
         * E.g. "root/com/a/Foo.java" gives Id "root/com/a/Foo.java" and label "Foo".
         */
        public static ClassNode fromPath (final String nodePath)
        {
            return new ClassNode(
                nodePath,
                StringOps.substringAfterLastCharOccurrence(nodePath, '/').replace(".java", ""),
                CLASS_CATEGORY
            );
        }
        
    }
    
    /**
     * Common parent of file nodes; compileToFileTextData tests for it when choosing the
     * FLATTEN_NODE_HIERARCHY case.
     */
    private abstract static class LeafNodeBase extends NodeBase<PackageNode>
    {
        private LeafNodeBase (final String id, final String label, final Category category)
        {
            super(id, label, category);
        }
    }
    
    
    private static final class PackageNode extends NodeBase<PackageNode>
    {
        private boolean isInitiallyExpanded = CONTAINERS_START_EXPANDED;
        
        
        private PackageNode (final String id, final String label, @Nullable final Category category)
        {
            super(id, label, category);
        }
        
        
        /**
         * Label derivation: "root/com/example/util" loses its "root/" prefix, turns into
         * "com.example.util", then drops COMMON_PACKAGE_ROOT to give "util"; "root/com/example"
         * stays "com.example" because it lacks the trailing dot.
         */
        public static PackageNode fromPath (final String nodePath,
                                            @Nullable final Func1<String, Category> categoryEvaluationFunc)
        {
            String nodePathConversionStd = nodePath;
            
            // chop the "root/" out, we don't need it in label
            nodePathConversionStd = nodePathConversionStd.substring(
                nodePathConversionStd.startsWith("root/") ? 5 : 0, nodePathConversionStd.length()
            );
            nodePathConversionStd = nodePathConversionStd.replace('/', '.');
            
            return new PackageNode(
                nodePath,
                OMIT_COMMON_PACKAGE_ROOT_IN_PACKAGE_NODES && nodePathConversionStd.startsWith(COMMON_PACKAGE_ROOT) ?
                    nodePathConversionStd.substring(COMMON_PACKAGE_ROOT.length(), nodePathConversionStd.length()) :
                    nodePathConversionStd,
                
                (categoryEvaluationFunc != null ? categoryEvaluationFunc.invoke(nodePath) : null)
            );
        }
        
        
        /**
         * Returns this so the call can be chained when building COMMON_ROOT_PACKAGE_NODE.
         */
        public PackageNode setInitiallyExpanded (final boolean isInitiallyExpanded)
        {
            this.isInitiallyExpanded = isInitiallyExpanded;
            return this;
        }
        
        
        @Override
        protected void compileFileLineProperties (final Action2<String, String> propertyAdditionHandler)
        {
            super.compileFileLineProperties(propertyAdditionHandler);
            
            // The Group attribute marks the node as a DGML group container and sets whether it
            // starts expanded.
            propertyAdditionHandler.invoke("Group", this.isInitiallyExpanded ? "Expanded" : "Collapsed");
        }
        
    }
    
    
    
    /**
     * Nodes write into the Nodes section as Node elements and add a Category attribute only when a
     * category is present.
     */
    private abstract static class NodeBase<TSelf extends NodeBase> extends AbstractNonLinkFileLineObject
        implements IReturnsSelf<TSelf>
    {
        @Nullable
        public final Category Category;
        
        
        
        public NodeBase (final String id, final String label, @Nullable final Category category)
        {
            super("Nodes", "Node", id, label);
            
            this.Category = category;
        }
        
        public NodeBase (final String id, final String label)
        {
            this(id, label, null);
        }
        
        
        
        
        @Override
        protected void compileFileLineProperties (final Action2<String, String> propertyAdditionHandler)
        {
            super.compileFileLineProperties(propertyAdditionHandler);
            
            // The same '/'-to-'-' mapping is used for Ids and for link Source/Target values, so
            // references in links match the written node Ids.
            if (this.Category != null)
                propertyAdditionHandler.invoke("Category", this.Category.Id.replace('/', '-'));
        }
        
    }
    
    
    
    private static final class ContainmentLink extends LinkBase
    {
        public ContainmentLink (final NodeBase sourceNode, final NodeBase targetNode)
        {
            super(sourceNode, targetNode);
        }
        
        
        @Override
        protected void compileFileLineProperties (final Action2<String, String> propertyAdditionHandler)
        {
            super.compileFileLineProperties(propertyAdditionHandler);
            
            // Every containment link is tagged with the Contains category so the viewer treats it
            // as a parent-child relation.
            propertyAdditionHandler.invoke("Category", CONTAINMENT_CATEGORY.Id.replace('/', '-'));
        }
    }
    
    
    private static final class DependencyLink extends LinkBase
    {
        public DependencyLink (final NodeBase sourceNode, final NodeBase targetNode)
        {
            super(sourceNode, targetNode);
        }
    }
    
    
    /**
     * Links write only Source and Target from the two node Ids, with no Id or Label of their own.
     */
    private abstract static class LinkBase extends AbstractFileLineObject
    {
        private final NodeBase sourceNode;
        private final NodeBase targetNode;
        
        
        
        public LinkBase (final NodeBase sourceNode, final NodeBase targetNode)
        {
            super("Links", "Link");
            
            this.sourceNode = sourceNode;
            this.targetNode = targetNode;
        }
        
        
        
        
        
        @Override
        protected void compileFileLineProperties (final Action2<String, String> propertyAdditionHandler)
        {
            super.compileFileLineProperties(propertyAdditionHandler);
            
            propertyAdditionHandler.invoke("Source", this.sourceNode.Id.replace('/', '-'));
            propertyAdditionHandler.invoke("Target", this.targetNode.Id.replace('/', '-'));
        }
    }
    
    
    /**
     * Its attributes declare the category as a containment relation, with "Contains" and
     * "Contained By" as the action labels.
     */
    private static final class ContainmentCategory extends CategoryBase
    {
        private ContainmentCategory ()
        {
            super("Contains", "Contains");
        }
        
        
        
        @Override
        protected void compileFileLineProperties (final Action2<String, String> propertyAdditionHandler)
        {
            super.compileFileLineProperties(propertyAdditionHandler);
            
            propertyAdditionHandler.invoke("Description", "Whether the source of the link contains the target object");
            propertyAdditionHandler.invoke("CanBeDataDriven", "False");
            propertyAdditionHandler.invoke("CanLinkedNodesBeDataDriven", "True");
            propertyAdditionHandler.invoke("IncomingActionLabel", "Contained By");
            propertyAdditionHandler.invoke("IsContainment", "True");
            propertyAdditionHandler.invoke("OutgoingActionLabel", "Contains");
        }
    }
    
    
    
    public static final class Category extends CategoryBase
    {
        private final String backgroundColorHex;
        
        
        
        public Category (final String categoryTag, final String backgroundColorHex)
        {
            // E.g. tag "9" gives Id "Category9" and label "Category 9".
            super("Category" + categoryTag, "Category " + categoryTag);
            
            this.backgroundColorHex = backgroundColorHex;
        }
        
        public Category (final int categoryNum, final String backgroundColorHex)
        {
            this(Integer.toString(categoryNum), backgroundColorHex);
        }
        
        
        
        @Override
        @CallSuper
        protected void compileFileLineProperties (final Action2<String, String> propertyAdditionHandler)
        {
            super.compileFileLineProperties(propertyAdditionHandler);
            
            // The colour is written verbatim as the Background attribute, and IsTag marks the
            // category as a tag.
            propertyAdditionHandler.invoke("Background", this.backgroundColorHex);
            propertyAdditionHandler.invoke("IsTag", "True");
        }
        
    }
    
    
    private abstract static class CategoryBase extends AbstractNonLinkFileLineObject
    {
        public CategoryBase (final String id, final String label)
        {
            super("Categories", "Category", id, label);
        }
    }
    
    
    /**
     * Adds the Id and Label attributes shared by nodes and categories; the Id is written with each
     * '/' turned into '-'.
     */
    private abstract static class AbstractNonLinkFileLineObject extends AbstractFileLineObject
    {
        public final String Id;
        private final String label;
        
        
        public AbstractNonLinkFileLineObject (final String fileLineTypeNamePlural,
                                              final String fileLineTypeName,
                                              final String objectId,
                                              final String objectLabel)
        {
            super(fileLineTypeNamePlural, fileLineTypeName);
            
            this.Id = objectId;
            this.label = objectLabel;
        }
        

        @Override
        @CallSuper
        protected void compileFileLineProperties (final Action2<String, String> propertyAdditionHandler)
        {
            super.compileFileLineProperties(propertyAdditionHandler);
            
            propertyAdditionHandler.invoke("Id", this.Id.replace('/', '-'));
            propertyAdditionHandler.invoke("Label", this.label);
        }
    }
    
    
    
    /**
     * Base of every element written into the graph file; subclasses only contribute attributes.
     */
    private abstract static class AbstractFileLineObject
    {
        private final String fileLineTypeName;
        
        public final String FileLineTypeNamePlural;
        
        
        
        public AbstractFileLineObject (final String pluralFileLineTypeName, final String fileLineTypeName)
        {
            this.fileLineTypeName = fileLineTypeName;
            this.FileLineTypeNamePlural = pluralFileLineTypeName;
        }
        
        
        
        /**
         * Produces one indented self-closing element, e.g. a class node compiles to "<Node
         * Id="root-com-a-Foo.java" Label="Foo" Category="Category9" />" on its own line.
         */
        public final String compileToFileLine ()
        {
            StringBuilder stringBuilder = new StringBuilder();
            
            stringBuilder.append("\n\t\t<")
                .append(this.fileLineTypeName);
            
            this.compileFileLineProperties((name, value) -> stringBuilder.append(" ")
                .append(name)
                .append("=\"")
                .append(value)
                .append("\""));
            
            stringBuilder.append(" />");
            
            return stringBuilder.toString();
        }
        
        
        /**
         * Does nothing here; each override calls super first, so attributes appear in order from
         * the base class down.
         */
        @CallSuper
        protected void compileFileLineProperties (final Action2<String, String> propertyAdditionHandler)
        {
            // empty body intentional
        }
        
    }
    
}
