/*
 * Answers command 17 on a slave by building a grouped map of one column from the cube table index
 * named by the key in slot 0, and writing that map back on the stream.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.report.data.group.NumberGroup;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;

public class BICreateNumberGroupedMapAction implements SocketAction {
	public static final byte CMD = 17;

	@Override
	public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
		// The argument slots are positional: key, target column, group size, relation path, group
		// infos. The sender must build the array in that order, or a cast fails with
		// ClassCastException.
		BITableKey key = (BITableKey) objects[0];
		BITableIndex index = ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(key);
		int targetIndex = (int) objects[1];
		int groupSize = (int) objects[2];
		BITableRelation[] path = (BITableRelation[]) objects[3];
		NumberGroup.GroupInfo[] groupInfos = (NumberGroup.GroupInfo[]) objects[4];
		// The result is cast to LinkedHashMap, so the entry order the index produces is the order
		// that gets serialized back.
		LinkedHashMap map = (LinkedHashMap) index.createGroupedMap(path, targetIndex, groupInfos, groupSize);
		BIClusterUtils.writeObject(map, oos);
	}

	@Override
	public byte getCMD() {
		return CMD;
	}
}
