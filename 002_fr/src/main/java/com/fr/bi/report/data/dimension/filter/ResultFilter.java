/*
 * Contract for result-tree filters: each is built from JSON, reports the target names it reads,
 * and decides for each node whether it is shown.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.json.JSONParser;

import java.util.List;
import java.util.Map;

public interface ResultFilter extends JSONParser {

    public List<String> getUsedTargets();

    public boolean showNode(BIDimension dimension, Node node, Map<String,TargetGettingKey> targetKeyMap);

}
