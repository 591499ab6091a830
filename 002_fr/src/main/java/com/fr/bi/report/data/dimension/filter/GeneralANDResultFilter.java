/*
 * Combines child filters with logical AND: a node is shown only if no non-null child rejects it.
 * Evaluation stops at the first rejection, null children are skipped, and an empty child array
 * shows every node.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

import java.util.Map;

public class GeneralANDResultFilter extends GeneralResultFilter {

    @Override
    public boolean showNode(BIDimension dimension, Node node, Map<String, TargetGettingKey> targetKeyMap) {
        int length = childs.length;
        for (int i = 0; i < length; i++) {
            if (childs[i] != null) {
                if (childs[i].showNode(dimension, node, targetKeyMap) == false) {
                    return false;
                }
            }
        }
        return true;
    }
}
