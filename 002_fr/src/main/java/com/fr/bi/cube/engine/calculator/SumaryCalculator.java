/*
 * Wraps the calculation of one target on one node as a Callable so it can be submitted to an
 * executor; call delegates to the key's doCalculator with the stored table index and node.
 */
package com.fr.bi.cube.engine.calculator;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.result.Node;

import java.util.concurrent.Callable;

/**
 * 算一个结点的一个指标,放到线程池里跑
 */
public class SumaryCalculator implements Callable<Object> {

    private BITableIndex tableIndex;
    private BITargetKey key;
    private Node node;

    public SumaryCalculator(BITableIndex tableIndex, BITargetKey key, Node node) {
        this.tableIndex = tableIndex;
        this.key = key;
        this.node = node;
    }

    /**
     * Always returns null, so a caller learns only completion or failure from the Future.
     */
    public Object call() throws Exception {
        key.doCalculator(tableIndex, node);
        return null;
    }
}
