/*
 * Builds and reshapes a grouped result tree. Each node holds a group value, a row index and
 * per-key summary values, with children in order and a sibling link to the next node on the same
 * level, across parents. addBaseSummaryData computes values at one depth and sumary rolls them
 * upward. The copy operations (re-keying by target, merge, filter, sort, paging) each build a new
 * tree and finish with linkLevels so the sibling chains stay correct. addChild alone links
 * siblings only within one parent.
 */
package com.fr.bi.cube.engine.result;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分组结果树的结点:维度的一个取值,它的行索引,它下面的分组,以及各指标在它上面的汇总值。
 * 同一层的结点按顺序用sibling连起来(跨父结点),根的data为null。
 */
public class Node implements Serializable {

    private static final long serialVersionUID = -2829513519592547599L;
    /**
     * 每页的第一层分组数
     */
    public static final int PAGE_SIZE = 16;

    private Object key;
    private Object data;
    private Node parent;
    private Node sibling;
    private List<Node> childs = new ArrayList<Node>();
    /**
     * The index is transient, so a deserialized node has a null index; copies share the same index
     * object.
     */
    private transient GroupValueIndex index;
    /**
     * A ConcurrentHashMap rejects null keys and values, which is why the getter and setters filter
     * out nulls. Keys are BITargetKey in sumaryUp and TargetGettingKey after
     * createNewTargetValueNode.
     */
    private Map<Object, Number> sumaryValue = new ConcurrentHashMap<Object, Number>();

    /**
     * @param key  分组的列(ColumnKey),或者复制时的原结点
     * @param data 取值
     */
    public Node(Object key, Object data) {
        this.key = key;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public Node getParent() {
        return parent;
    }

    public Node getSibling() {
        return sibling;
    }

    public void setSibling(Node sibling) {
        this.sibling = sibling;
    }

    public GroupValueIndex getIndex() {
        return index;
    }

    public void setIndex(GroupValueIndex index) {
        this.index = index;
    }

    public synchronized void addChild(Node child) {
        // Links the previous last child to the new one. The link from the last child of the
        // previous parent to this one is set only by linkLevels.
        if (!childs.isEmpty()) {
            childs.get(childs.size() - 1).setSibling(child);
        }
        child.parent = this;
        childs.add(child);
    }

    public List getChilds() {
        // Returns a copy, so changes to the returned list leave this node's children alone.
        return new ArrayList<Node>(childs);
    }

    public Node getChild(int i) {
        return childs.get(i);
    }

    /**
     * 取值为data的孩子,没有时为null
     */
    public Node getChild(Object data) {
        for (int i = 0; i < childs.size(); i++) {
            // If two children share a value, the first match wins.
            if (ComparatorUtils.equals(childs.get(i).data, data)) {
                return childs.get(i);
            }
        }
        return null;
    }

    public int getChildLength() {
        return childs.size();
    }

    public Node getFirstChild() {
        return childs.isEmpty() ? null : childs.get(0);
    }

    public Node getLastChild() {
        return childs.isEmpty() ? null : childs.get(childs.size() - 1);
    }

    public Number getSumaryValue(Object key) {
        return key == null ? null : sumaryValue.get(key);
    }

    public void setSumaryValue(Object key, Number value) {
        // A null key or value is dropped silently rather than stored.
        if (key != null && value != null) {
            sumaryValue.put(key, value);
        }
    }

    public void setSumaryValue(Object key, double value) {
        setSumaryValue(key, new Double(value));
    }

    /**
     * 行数:叶子一行,两个及以上孩子的结点多一行汇总
     */
    public int getTotalLengthWithSumary() {
        // Example: a root with two children, the first having three leaves and the second one
        // leaf. The first gives 3+1=4, the second gives 1 with no extra row since it has one
        // child, and the root gives 4+1+1=6.
        if (childs.isEmpty()) {
            return 1;
        }
        int len = 0;
        for (int i = 0; i < childs.size(); i++) {
            len += childs.get(i).getTotalLengthWithSumary();
        }
        return childs.size() > 1 ? len + 1 : len;
    }

    /**
     * 收起的结点(没有展开器)只占一行
     */
    public int getTotalLengthWithSumary(NodeExpander expander) {
        // Children are paired with expanders by position, so the expander must follow the same
        // child order as this tree.
        if (expander == null || childs.isEmpty()) {
            return 1;
        }
        int len = 0;
        for (int i = 0; i < childs.size(); i++) {
            len += childs.get(i).getTotalLengthWithSumary(expander.getChildExpander(i));
        }
        return childs.size() > 1 ? len + 1 : len;
    }

    /**
     * 给第len层(叶子)算key的值
     */
    public Node addBaseSummaryData(BITargetKey key, int len) {
        if (key != null) {
            // The filter index is prepared before the table index is fetched and the values are
            // computed.
            key.calculateFilterIndex();
            addBaseSummaryData(key, len, CubeIndexLoader.getInstance().getTableIndex(key));
        }
        return this;
    }

    private void addBaseSummaryData(BITargetKey key, int len, com.fr.bi.cube.engine.index.loader.BITableIndex ti) {
        // len counts levels below this node and 0 means compute here. So len 2 reaches only the
        // grandchildren, and the nodes above them are left for sumary.
        if (len == 0) {
            key.doCalculator(ti, this);
            return;
        }
        for (int i = 0; i < childs.size(); i++) {
            childs.get(i).addBaseSummaryData(key, len - 1, ti);
        }
    }

    /**
     * 叶子上的key值往上汇总到各层
     */
    public Node sumary(BITargetKey key, int len) {
        if (key != null) {
            sumaryUp(key);
        }
        return this;
    }

    private void sumaryUp(BITargetKey key) {
        // Leaves keep their base values. Inner nodes are filled after all their children
        // (post-order), so each level reads finished child values.
        if (childs.isEmpty()) {
            return;
        }
        for (int i = 0; i < childs.size(); i++) {
            childs.get(i).sumaryUp(key);
        }
        Double v = key.calculateChildNodes(childs);
        // A null result leaves any earlier value for this key in place.
        if (v != null) {
            sumaryValue.put(key, v);
        }
    }

    /**
     * 复制这棵树,每个结点上targetKey.getTargetKey()的值改放在targetKey下
     */
    public Node createNewTargetValueNode(TargetGettingKey targetKey) {
        Node node = copyNode();
        // Only the value under targetKey.getTargetKey() is carried, re-keyed under targetKey
        // itself; other summary values are not copied.
        Number v = getSumaryValue(targetKey.getTargetKey());
        if (v != null) {
            node.sumaryValue.put(targetKey, v);
        }
        for (int i = 0; i < childs.size(); i++) {
            node.addChild(childs.get(i).createNewTargetValueNode(targetKey));
        }
        // Only a call on a node with no parent relinks the levels. Called on an inner node, the
        // copy keeps only the per-parent sibling links set by addChild.
        if (parent == null) {
            node.linkLevels();
        }
        return node;
    }

    private Node copyNode() {
        Node node = new Node(key, data);
        // Keeps key and data and shares the index reference. Summary values and children are not
        // copied here.
        node.index = index;
        return node;
    }

    /**
     * 把另一棵树合进来:相同取值的结点合成一个,各指标值都留下;
     * 新的取值按列的顺序插入
     */
    public Node OrMerge(Node other, TargetGettingKey targetKey) {
        if (other == null) {
            return this;
        }
        mergeNode(other);
        linkLevels();
        return this;
    }

    private void mergeNode(Node other) {
        // Values from other overwrite this node's values for the same key.
        sumaryValue.putAll(other.sumaryValue);
        for (int i = 0; i < other.childs.size(); i++) {
            Node oc = other.childs.get(i);
            // Children are matched by data. A match is merged recursively; a value found only in
            // other is deep-copied and inserted in column order.
            Node mine = getChild(oc.data);
            if (mine == null) {
                mine = oc.copyTree();
                insertChild(mine);
            } else {
                mine.mergeNode(oc);
            }
        }
    }

    private Node copyTree() {
        Node node = copyNode();
        node.sumaryValue.putAll(sumaryValue);
        for (int i = 0; i < childs.size(); i++) {
            node.addChild(childs.get(i).copyTree());
        }
        return node;
    }

    private void insertChild(Node child) {
        Comparator c = createComparator(child.key);
        int pos = childs.size();
        for (int i = 0; i < childs.size(); i++) {
            // Inserts before the first child that sorts after the new value, so equal values go
            // after existing ones. Example with an ascending comparator: children 1,3,5 and a new
            // 4 give position 2.
            if (c.compare(child.data, childs.get(i).data) < 0) {
                pos = i;
                break;
            }
        }
        // Sets parent but no sibling links; OrMerge relinks with linkLevels after merging.
        child.parent = this;
        childs.add(pos, child);
    }

    private static Comparator createComparator(Object key) {
        if (key instanceof ColumnKey) {
            return ((ColumnKey) key).getComparator();
        }
        // Keys other than ColumnKey fall back to ascending comparable order.
        return BIConstant.COMPARATOR.COMPARABLE.ASC;
    }

    /**
     * 按层重连sibling:每层的结点按先后连成一串
     */
    private void linkLevels() {
        List<Node> level = new ArrayList<Node>();
        level.add(this);
        // Works breadth-first: each pass collects the next level left to right and chains it,
        // clearing the last node's sibling. The root never gets a sibling.
        this.sibling = null;
        while (!level.isEmpty()) {
            List<Node> next = new ArrayList<Node>();
            for (int i = 0; i < level.size(); i++) {
                next.addAll(level.get(i).childs);
            }
            for (int i = 0; i < next.size(); i++) {
                next.get(i).sibling = i + 1 < next.size() ? next.get(i + 1) : null;
            }
            level = next;
        }
    }

    /**
     * 按各层维度的结果过滤留下的树;一个孩子都不剩的分组也去掉
     */
    public Node createResultFilterNode(BIDimension[] dimensions, Map<String, TargetGettingKey> targetKeyMap) {
        Node node = filterNode(dimensions, 0, targetKeyMap);
        if (node == null) {
            // When every child is removed, the result is a childless copy of the root with its
            // values, not null.
            node = copyNode();
            node.sumaryValue.putAll(sumaryValue);
        }
        node.linkLevels();
        return node;
    }

    private Node filterNode(BIDimension[] dimensions, int depth, Map<String, TargetGettingKey> targetKeyMap) {
        Node node = copyNode();
        node.sumaryValue.putAll(sumaryValue);
        for (int i = 0; i < childs.size(); i++) {
            Node child = childs.get(i);
            // dimensions[depth] judges the children at this level. A missing or null dimension
            // keeps every child at that depth.
            if (depth < dimensions.length && dimensions[depth] != null && !dimensions[depth].showNode(child, targetKeyMap)) {
                continue;
            }
            Node c = child.filterNode(dimensions, depth + 1, targetKeyMap);
            if (c != null) {
                node.addChild(c);
            }
        }
        // A node that had children but lost all of them is dropped; leaves always survive.
        if (!childs.isEmpty() && node.childs.isEmpty()) {
            return null;
        }
        return node;
    }

    /**
     * 各层按维度的排序:升序保持分组的顺序,降序倒过来;有排序指标时按指标值排(没有值的在后)
     */
    public Node createSortedNode(BIDimension[] dimensions, Map<String, TargetGettingKey> targetKeyMap) {
        Node node = sortNode(dimensions, 0, targetKeyMap);
        node.linkLevels();
        return node;
    }

    private Node sortNode(final BIDimension[] dimensions, int depth, Map<String, TargetGettingKey> targetKeyMap) {
        Node node = copyNode();
        node.sumaryValue.putAll(sumaryValue);
        List<Node> list = new ArrayList<Node>();
        for (int i = 0; i < childs.size(); i++) {
            // Children are sorted first, bottom-up, and the sort here reorders only this level.
            list.add(childs.get(i).sortNode(dimensions, depth + 1, targetKeyMap));
        }
        BIDimension dim = depth < dimensions.length ? dimensions[depth] : null;
        if (dim != null) {
            final boolean desc = dim.getSortType() == BIConstant.SORT.DESC;
            final TargetGettingKey target = dim.getSortTarget() == null ? null : targetKeyMap.get(dim.getSortTarget());
            if (target != null) {
                Collections.sort(list, new Comparator<Node>() {
                    public int compare(Node o1, Node o2) {
                        Number v1 = o1.getSumaryValue(target);
                        Number v2 = o2.getSumaryValue(target);
                        // Nodes without a value go last in both directions, because only the
                        // non-null comparison is negated for descending.
                        if (v1 == null || v2 == null) {
                            return v1 == v2 ? 0 : (v1 == null ? 1 : -1);
                        }
                        int c = Double.compare(v1.doubleValue(), v2.doubleValue());
                        return desc ? -c : c;
                    }
                });
            } else if (desc) {
                // Without a sort target, ascending keeps the existing order and descending
                // reverses it.
                Collections.reverse(list);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            node.addChild(list.get(i));
        }
        return node;
    }

    /**
     * 第page页(从1开始)之后还有分组; page小于1时是全部,没有下一页
     */
    public boolean hasNextPage(int page) {
        // Example: page 2 has a next page only when there are more than 32 first-level children.
        return page >= 1 && childs.size() > page * PAGE_SIZE;
    }

    /**
     * 第page页的第一层分组(从1开始,每页PAGE_SIZE个); page小于1时整棵树
     */
    public Node createPageNode(int page) {
        if (page < 1) {
            // Returns this tree itself, not a copy.
            return this;
        }
        Node node = copyNode();
        node.sumaryValue.putAll(sumaryValue);
        // Example: with 40 children, page 3 copies children 32 to 39. A page past the end gives a
        // root with no children.
        int end = Math.min(childs.size(), page * PAGE_SIZE);
        for (int i = (page - 1) * PAGE_SIZE; i < end; i++) {
            node.addChild(childs.get(i).copyTree());
        }
        node.linkLevels();
        return node;
    }

    public String toString() {
        return String.valueOf(data);
    }
}
