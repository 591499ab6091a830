/*
 * Builds the in-use linked index for one column key that carries a relation chain. It loads the
 * key's table index and skips keys with no relations, or whose field is the chain's first primary
 * field. It derives the nested directory from the chain's link names, the same nesting
 * LinkedBasicIndexLoader creates one link at a time. It rebuilds when forced, missing or out of
 * date, passing the row count of the chain's last foreign table. The static createLinkIndexName
 * helpers produce the directory names both loaders share.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIFieldDefine;
import com.fr.bi.log.BILogManager;
import com.fr.general.ComparatorUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class LinkedInUseIndexLoader implements CubeGenerator, Callable<Object> {
    private ColumnFieldKey cfk;
    private boolean forceGenerate;

    public LinkedInUseIndexLoader(ColumnFieldKey cfk, boolean forceGenerate) {
        this.cfk = cfk;
        this.forceGenerate = forceGenerate;
    }

    @Override
    public Object call() throws Exception {
        generateCube();
        return null;
    }

    protected CubeTILoader getLoader() {
        return CubeGeneratingTableIndexLoader.getInstance();
    }

    @Override
    public void generateCube() {
        CubeTILoader loader = getLoader();
        try {
            TableIndex ti = (TableIndex) loader.getTableIndex(cfk.createKey());
            BITableRelation[] relations = cfk.getRelations();
            if (relations == null || relations.length == 0) {
                return;
            }
            // A field that is itself the first relation's primary field gets no in-use index here.
            if (ComparatorUtils.equals(relations[0].getPrimaryKey().getFieldName(), cfk.getFieldName())) {
                return;
            }
            String dbName = cfk.getDbName();
            String schema = cfk.getSchema();
            String tableName = cfk.getTableName();
            String dbLink = cfk.getDBLink();
            String tempPath = CubeUtils.createTableTempPath(dbName, schema, tableName, dbLink) + File.separator + "linkedindex";
            String path = CubeUtils.createTablePath(dbName, schema, tableName, dbLink) + File.separator + "linkedindex";
            File tempDir = new File(tempPath);
            // Only the temp root is created here, not tempCurrentParent.
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            // Worked: a chain [A→B, B→C] gives the name of A→B, a separator, then the name of B→C,
            // one directory level per link.
            String linkIndexName = createLinkIndexName(relations);
            File tempCurrentParent = new File(tempPath, linkIndexName);
            File currentParent = new File(path, linkIndexName);
            // Row count of the last relation's foreign table, handed to the index build.
            long rowCount = loader.getTableIndex(relations[relations.length - 1].getForeignKey().createKey()).getRowCount();
            if (forceGenerate || !currentParent.exists() || !checkVersion(currentParent, CubeUtils.createRelationVersionValue(loader, cfk.getRelations()))) {

                try {
                    ti.createInUseLinkedIndexMap(loader, cfk, tempCurrentParent, rowCount);

                } catch (Throwable e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    BILogManager.getInstance().error_relation(cfk, e.getClass().getName() + ":" + e.getMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked: primary field d.s.t.id and foreign field d.s.u.tid give
     * linkedindexd_s_t_id_TO_d_s_u_tid.
     */
    public static String createLinkIndexName(BITableRelation relation) {
        BIFieldDefine primaryField = relation.getPrimaryKey();
        BIFieldDefine foreignField = relation.getForeignKey();
        return (new StringBuffer()).append("linkedindex").append(primaryField.getDbName()).append("_")
                .append(primaryField.getSchema()).append("_")
                .append(primaryField.getTableName()).append("_")
                .append(primaryField.getFieldName())
                .append("_TO_")
                .append(foreignField.getDbName()).append("_")
                .append(foreignField.getSchema()).append("_")
                .append(foreignField.getTableName()).append("_")
                .append(foreignField.getFieldName()).toString();
    }

    /**
     * Prefixes the joined chain name with parentName and a linkedindex directory.
     */
    public static String createLinkIndexName(String parentName, BITableRelation[] relation) {
        return parentName + File.separator + "linkedindex" + File.separator + createLinkIndexName(relation);
    }

    /**
     * Joins link names with File.separator and cuts the trailing separator. At least one relation
     * is required: with an empty array, substring(0, -1) throws.
     */
    public static String createLinkIndexName(BITableRelation[] relation) {
        StringBuffer buffer = new StringBuffer();
        for (BITableRelation rela : relation) {
            buffer.append(createLinkIndexName(rela));
            buffer.append(File.separator);
        }
        return buffer.substring(0, buffer.length() - 1);
    }

    /**
     * Same two-file check as in LinkedBasicIndexLoader, keyed by this loader's cfk field name; a
     * missing file, a mismatch or any exception returns false.
     */
    private boolean checkVersion(File entityFile, int version) {
        try {
            File versionFile = new File(entityFile, "version_index" + cfk.getFieldName() + ".fcube");
            if (!versionFile.exists()) {
                return false;
            }
            List<String> list = CubeUtils.readFileByLines(versionFile);
            if (list.size() > 0) {
                String ver = list.get(0);
                if (Integer.parseInt(ver) == 26) {
                    return checkRelationVersion(entityFile, version);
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

    private boolean checkRelationVersion(File entityFile, int version) {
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
     * Holds only the key and a flag, so there is nothing to release.
     */
    public void release() {
        
    }
}
