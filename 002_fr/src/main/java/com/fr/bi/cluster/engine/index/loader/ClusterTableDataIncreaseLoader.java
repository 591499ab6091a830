/*
 * Loads a table incrementally in cluster mode. Before new values are written, it pulls the table's
 * existing column files from a slave into the local path. Start messages go both to the console
 * and to the master through BIClusterUtils, and primary and foreign key checks are also delegated
 * to BIClusterUtils. In loadOldValue, date writers fetch two files and restore their max and min
 * from the second one, while every other writer fetches only its base file.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.TableDataIncreaseLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;

import java.io.File;
import java.util.List;

public class ClusterTableDataIncreaseLoader extends TableDataIncreaseLoader {

    /**
     * Key for this table, passed to every slave copy request in copyFile.
     */
    protected BITableKey biTableKey;

    public ClusterTableDataIncreaseLoader(String path, String tableName, String uuid, String version, int BImode){
        super(path, tableName, uuid, version, BImode);
        // Built from the same four arguments given to the superclass, so copies address the same
        // table the loader writes.
        biTableKey = new BITableKey(path, tableName, uuid, version);
    }

    @Override
    protected void writeStartLog() {
        String msg = "开始生成表：" + td.toString() + " Cube文件：";
        System.out.println(msg);
        BIClusterUtils.tellMasterMsg(msg);

    }

    @Override
    protected boolean isPrimayKey (BIDataColumn column) {
        return BIClusterUtils.isPrimayKey(column) ;
    }

    @Override
    protected boolean isForeignKey (BIDataColumn column) {
        return BIClusterUtils.isForeignKey(column) ;
    }

    @Override
    protected void loadOldValue(NIOWriter[] oldBitList) {
        File folder = new File(path);
        // The folder must exist before files are written into new File(folder, baseName).
        if (!folder.exists()) {
            folder.mkdirs();
        }
        for (NIOWriter writer : oldBitList) {
            File baseFile = writer.getBaseFile();
            if(writer instanceof DateWriteMappedList) {
                copyFile(((DateWriteMappedList)writer).getValueBaseFile().getName(), folder);
                File oldMaxMini = ((DateWriteMappedList) writer).getOtherValueBaseFile();
                copyFile(oldMaxMini.getName(), folder);
                // The second file holds max on its first line and min on its second; for lines
                // "500" and "12" the writer gets setMaxMin(500, 12), and with fewer than two lines
                // its max and min are left unchanged.
                List<String> mixmaxStr = CubeUtils.readFileByLines(oldMaxMini);
                if (mixmaxStr.size() > 1) {
                    long max = Long.parseLong(mixmaxStr.get(0));
                    long mini = Long.parseLong(mixmaxStr.get(1));
                    ((DateWriteMappedList) writer).setMaxMin(max, mini);
                }
            } else {
                copyFile(baseFile.getName(), folder);
            }
        }
    }

    /**
     * Fetches name, then name_1, name_2 and so on, stopping at the first copy that returns false;
     * for name "a" where only "a" and "a_1" exist, the calls are a, a_1, a_2 and the loop ends
     * after a_2.
     */
    private void copyFile(String name, File folder) {
        String baseName = name;
        int i = 0;
        while (true) {
            try {
                // The master's table path is requested again on each round, together with the
                // copy.
                if (!BIClusterUtils.copyFileFromSlave(biTableKey, baseName, new File(folder, baseName), BIClusterUtils.getTablePathFormMaster(biTableKey))) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure aborts the whole old-value load as an unchecked exception instead of
                // continuing with a partial copy.
                throw new RuntimeException(e);
            }
            i++;
            baseName = name + "_" + i;
        }
    }
}
