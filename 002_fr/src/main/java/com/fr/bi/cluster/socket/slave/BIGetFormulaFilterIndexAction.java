/*
 * Handles command 37 by looking up the cube table index for the key in slot 0. It evaluates the
 * formula filter in slot 1 against that index and sends the resulting group value index back.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.report.data.target.filter.FormulaFilter;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * @Description:通过公式条件文件获取对应的gvi
 */
public class BIGetFormulaFilterIndexAction implements SocketAction{
	public static final byte CMD = 37;

	@Override
	public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
		// The slot order is agreed with the sender: key first, then filter. A different type in
		// either slot fails with ClassCastException.
		BITableKey key = (BITableKey) objects[0];
		BITableIndex index = ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(key);
		FormulaFilter filter = (FormulaFilter) objects[1];
		GroupValueIndex gvi = index.getFormulaFilterIndex(filter);
		BIClusterUtils.writeObject(gvi,oos);
	}

	@Override
	public byte getCMD() {
		return CMD;
	}

}
