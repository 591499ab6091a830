/*
 * Builds the linked (relation) indexes for one table by walking, depth first, the import relation
 * chains reachable from it. generateCube prepares a temp and a final "linkedindex" directory tree
 * and starts the walk in dealWithMoreTable, but only when the table is in the cube and has an
 * index. Each step extends the relation chain and nests a directory named after the link. It
 * rebuilds that link's index when forced, absent or out of date. A successful build becomes the
 * anchor (last key, last directories, first flag) that deeper links chain from. After a self
 * relation, dealWithMoreTableWithOutSelfRelation handles the next level, skipping self relations,
 * and then hands back to dealWithMoreTable.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.log.BILogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class LinkedBasicIndexLoader implements CubeGenerator, Callable<Object> {
    private String dbName;
    private String tableName;
    private String schema;
    private String dbLink;
    /**
     * When true, links whose foreign table is present are rebuilt without looking at existing
     * directories or version records.
     */
    private boolean forceGenerate;

    public LinkedBasicIndexLoader(String dbName, String schema, String tableName, String dbLink, boolean forceGenerate) {
        this.dbName = dbName;
        this.tableName = tableName;
        this.schema = schema;
        this.dbLink = dbLink;
        this.forceGenerate = forceGenerate;
    }

    /**
     * Lets the loader run on an executor; the work is all in generateCube and the result is always
     * null.
     */
    @Override
    public Object call() throws Exception {
        generateCube();
        return null;
    }

    /**
     * Hook for subclasses to decide per relation key; here the key is ignored and only the foreign
     * table's presence counts.
     */
    protected boolean containsOneTable(BITableKey foreign, ColumnFieldKey key) {
        return containsTable(foreign);
    }

    protected boolean containsTable(BITableKey p) {
        return CubeUtils.containsTable(p);
    }

    @Override
    public void generateCube() {
        // The temp and final trees mirror each other: every link visited adds a directory of the
        // same name under each.
        String tempPath = CubeUtils.createTableTempPath(dbName, schema, tableName, dbLink) + File.separator + "linkedindex";
        String path = CubeUtils.createTablePath(dbName, schema, tableName, dbLink) + File.separator + "linkedindex";
        File tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        BITableKey primaryKey = new BITableKey(dbName, schema, tableName, dbLink);
        // Nothing is generated unless the table is part of the cube and the loader holds an index
        // for it.
        if (containsTable(primaryKey)) {
            CubeTILoader loader = getLoader();
            if (loader.getTableIndex(primaryKey) != null) {
                // The walk starts with the table as primary, current and last key, empty chains,
                // the root directories as both current and last parents, and the first flag set.
                dealWithMoreTable(primaryKey, primaryKey, loader, primaryKey, new ArrayList<BITableRelation>(), new ArrayList<BITableRelation>(), tempDir, new File(path), tempDir, new File(path), true);
            }
        }
    }

    protected CubeTILoader getLoader() {
        return CubeGeneratingTableIndexLoader.getInstance();
    }

    protected Iterator<BITableRelation> getImportConnectionIterator(BITableKey key) {
        return BIConnectionManager.getInstance().getImportConnectionIterator(key);
    }

    /**
     * For each import relation of currentKey, extends both chains, builds the link's index if
     * needed, then recurses into the foreign table. currentParentList holds only the links since
     * the last successful build and feeds the direct connection. allRelation holds the full chain
     * from the primary table and defines the ColumnFieldKey and version. Both lists are cloned per
     * link, so sibling branches never see each other's additions.
     */
    @SuppressWarnings("unchecked")
    private void dealWithMoreTable(BITableKey primaryKey, BITableKey currentKey, CubeTILoader loader, BITableKey lastKey,
            ArrayList<BITableRelation> currentParentList, ArrayList<BITableRelation> allRelation, File tempParent, File parent,
            File lastTempParent, File lastParent, boolean isFirst) {
        Iterator<BITableRelation> links = getImportConnectionIterator(currentKey);
        while (links.hasNext()) {
            BITableRelation linka = links.next();
            ArrayList<BITableRelation> parentList = (ArrayList<BITableRelation>) currentParentList.clone();
            ArrayList<BITableRelation> parentAllRelation = (ArrayList<BITableRelation>) allRelation.clone();
            parentList.add(linka);
            parentAllRelation.add(linka);
            BITableKey foreign = linka.getForeignKey().createKey();
            String linkIndexName = LinkedInUseIndexLoader.createLinkIndexName(linka);
            // per-branch chain state; advances only when an index was built for this link
            File tempLastParent = lastTempParent;
            File lastPar = lastParent;
            BITableKey linkedKey = lastKey;
            boolean linkedFirst = isFirst;
            File tempCurrentParent = new File(tempParent, linkIndexName);
            File currentParent = new File(parent, linkIndexName);
            // Worked: with A linked to B and B linked to C, this array is [A→B, B→C] at depth two,
            // and the key's field comes from A→B's primary field.
            BITableRelation[] relationArray = parentAllRelation.toArray(new BITableRelation[parentAllRelation.size()]);
            ColumnFieldKey cfk = createColumnFieldKey(relationArray);
            // Cannot be null here, since the chain has just gained linka; the check covers the
            // helper's empty case.
            if (cfk == null) {
                continue;
            }
            if (containsOneTable(foreign, cfk)) {
                int value = CubeUtils.createRelationVersionValue(loader, relationArray);
                // Rebuild when forced, when this link's final directory is missing, or when its
                // stored index or relation version differs from the current one.
                if (forceGenerate || !currentParent.exists() || !checkVersion(cfk, currentParent, value)) {
                    // The index built on is always the primary table's, whatever depth the walk
                    // has reached.
                    TableIndex tableIndex = (TableIndex) loader.getTableIndex(primaryKey);
                    if (!tempCurrentParent.exists()) {
                        tempCurrentParent.mkdirs();
                    }
                    DirectTableConnection conn = null;
                    try {
                        conn = CubeUtils.createDirectTableConnection(loader, parentList);
                        // Passes the incoming isFirst, not linkedFirst, together with the anchor
                        // directories from the last successful build.
                        tableIndex.createIDLinkedIndexMap(cfk, tempCurrentParent, tempLastParent, lastPar, isFirst, conn, value);
                        // On success this link becomes the anchor for deeper links, and parentList
                        // restarts empty, so the next connection spans only links after this one.
                        linkedKey = foreign;
                        tempLastParent = tempCurrentParent;
                        lastPar = currentParent;
                        linkedFirst = false;
                        parentList = new ArrayList();
                    } catch (Throwable e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                        BILogManager.getInstance().error_relation(cfk, e.getClass().getName() + ":" + e.getMessage());
                    } finally {
                        if (conn != null) {
                            conn.release();
                        }
                    }
                }
            }
            // Following a self relation switches the next level to the variant that skips self
            // relations, so a self link is never taken twice in a row.
            if (!linka.isSelfRelation()) {
                dealWithMoreTable(primaryKey, foreign, loader, linkedKey, parentList, parentAllRelation, tempCurrentParent,
                        currentParent, tempLastParent, lastPar, linkedFirst);
            } else {
                dealWithMoreTableWithOutSelfRelation(primaryKey, foreign, loader, linkedKey, parentList, parentAllRelation,
                        tempCurrentParent, currentParent, tempLastParent, lastPar, linkedFirst);
            }
        }
    }

    /**
     * Returns null for an empty chain; otherwise the key is built on the first relation's primary
     * field with the whole chain attached.
     */
    public ColumnFieldKey createColumnFieldKey(BITableRelation[] parentAllRelation) {
        if (parentAllRelation.length == 0) {
            return null;
        }
        BITableRelation relation = parentAllRelation[0];
        return new ColumnFieldKey(relation.getPrimaryKey(), parentAllRelation);
    }

    /**
     * Same step as dealWithMoreTable, used right after a self relation. It skips self relations
     * and always recurses back into dealWithMoreTable. Here lastKey is the table whose relations
     * are read, and currentParentParent is the anchor key.
     */
    @SuppressWarnings("unchecked")
    private void dealWithMoreTableWithOutSelfRelation(BITableKey primaryKey, BITableKey lastKey, CubeTILoader loader,
            BITableKey currentParentParent, ArrayList<BITableRelation> currentParentList, ArrayList<BITableRelation> allRelation,
            File tempParent, File parent, File lastTempParent, File lastParent, boolean isFirst) {
        // Reads relations from BIConnectionManager directly, so overriding
        // getImportConnectionIterator does not change this level.
        Iterator<BITableRelation> iter = BIConnectionManager.getInstance()
                .getImportConnectionIterator(lastKey);
        while (iter.hasNext()) {
            BITableRelation link = iter.next();
            if (link.isSelfRelation()) {
                continue;
            }
            ArrayList<BITableRelation> parentList = (ArrayList<BITableRelation>) currentParentList.clone();
            ArrayList<BITableRelation> parentAllRelation = (ArrayList<BITableRelation>) allRelation.clone();
            parentList.add(link);
            parentAllRelation.add(link);
            BITableKey foreign = link.getForeignKey().createKey();
            String linkIndexName = LinkedInUseIndexLoader.createLinkIndexName(link);
            File tempLastParent = lastTempParent;
            File lastPar = lastParent;
            BITableKey linkedKey = currentParentParent;
            boolean linkedFirst = isFirst;
            File tempCurrentParent = new File(tempParent, linkIndexName);
            File currentParent = new File(parent, linkIndexName);
            BITableRelation[] relationArray = parentAllRelation.toArray(new BITableRelation[parentAllRelation.size()]);
            ColumnFieldKey cfk = createColumnFieldKey(relationArray);
            if (cfk == null) {
                continue;
            }
            if (containsOneTable(foreign, cfk)) {
                int value = CubeUtils.createRelationVersionValue(loader, relationArray);
                if (forceGenerate || !currentParent.exists() || !checkVersion(cfk, currentParent, value)) {
                    TableIndex tableIndex = (TableIndex) loader.getTableIndex(primaryKey);
                    if (!tempCurrentParent.exists()) {
                        tempCurrentParent.mkdirs();
                    }
                    DirectTableConnection conn = null;
                    try {
                        conn = CubeUtils.createDirectTableConnection(loader, parentList);
                        tableIndex.createIDLinkedIndexMap(cfk, tempCurrentParent, tempLastParent, lastPar, isFirst, conn, value);
                        linkedFirst = false;
                        linkedKey = foreign;
                        tempLastParent = tempCurrentParent;
                        lastPar = currentParent;
                        parentList = new ArrayList();
                    } catch (Throwable e) {
                        // Unlike dealWithMoreTable, a failure here is only logged and is not
                        // reported through BILogManager.
                        FRContext.getLogger().error(e.getMessage(), e);
                    } finally {
                        if (conn != null) {
                            conn.release();
                        }
                    }
                }
            }
            dealWithMoreTable(primaryKey, foreign, loader, linkedKey, parentList, parentAllRelation, tempCurrentParent,
                    currentParent, tempLastParent, lastPar, linkedFirst);
        }
    }

    /**
     * The index counts as current only if the index version file's first line is 26 and the
     * relation version file's first line equals version. A missing or empty file, unparsable text
     * or any exception returns false, which forces a rebuild.
     */
    private boolean checkVersion(ColumnFieldKey cfk, File entityFile, int version) {
        try {
            File versionFile = new File(entityFile, "version_index" + cfk.getFieldName() + ".fcube");
            if (!versionFile.exists()) {
                return false;
            }
            List<String> list = CubeUtils.readFileByLines(versionFile);
            if (list.size() > 0) {
                String ver = list.get(0);
                if (Integer.parseInt(ver) == 26) {
                    return checkRelationVersion(cfk, entityFile, version);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first line of the relation version file must equal the value derived from the chain; any
     * other value, an empty file or a parse error means the link is rebuilt.
     */
    private boolean checkRelationVersion(ColumnFieldKey cfk, File entityFile, int version) {
        try {
            File versionFile = new File(entityFile, "version_relation" + cfk.getFieldName() + ".fcube");
            if (!versionFile.exists()) {
                return false;
            }
            List<String> list = CubeUtils.readFileByLines(versionFile);
            if (list.size() > 0) {
                String ver = list.get(0);
                if (Integer.parseInt(ver) == version) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only strings and a flag are held, so there is nothing to release.
     */
    public void release() {

    }
}
