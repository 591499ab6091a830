/*
 * Combines child filters with logical OR: a node is shown as soon as one non-null child accepts
 * it. Null children are skipped, and with no children or only null ones the node is hidden.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

import java.util.Map;

public class GeneralORResultFilter extends GeneralResultFilter {


    @Override
    public boolean showNode(BIDimension dimension, Node node, Map<String, TargetGettingKey> targetKeyMap) {
        int length = childs.length;
        for (int i = 0; i < length; i++) {
            if (childs[i] != null) {
                if (childs[i].showNode(dimension, node, targetKeyMap)) {
                    return true;
                }
            }
        }
        return false;
    }


}
