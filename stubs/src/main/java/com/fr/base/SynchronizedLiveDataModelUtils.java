// Stand-in for the host's data model cache: a data set's model is made once per report and kept by name.
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.util.Map;

public class SynchronizedLiveDataModelUtils {

    /**
     * 计算器里放当前报表的数据模型缓存用的键
     */
    public static final String CUR_LIVE_RS = "CUR_LIVE_RS";

    private static final ThreadLocal<Object> CURRENT = new ThreadLocal<Object>();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * 缓存里有就用, 没有就从数据集造一个放进去; 没有这个数据集时记日志并给空模型
     */
    public static synchronized DataModel getLiveDataModel(Map cache, Calculator calculator, TableDataSource source, String name) {
        DataModel model = (DataModel) cache.get(name);
        if (model == null) {
            TableData data = getSourceTableData(source, name);
            if (data == null) {
                FRContext.getLogger().error("no table data named " + name);
                return DataModel.EMPTY_DATAMODEL;
            }
            model = data.createDataModel(calculator);
            cache.put(name, model);
        }
        return model;
    }

    /**
     * 先找模板里的数据集, 再找服务器数据集
     */
    public static TableData getSourceTableData(TableDataSource source, String name) {
        TableData data = source == null ? null : source.getTableData(name);
        if (data == null && FRContext.getCurrentEnv() != null) {
            data = DatasourceManager.getInstance().getTableData(name);
        }
        return data;
    }

    public static DataModel createDefaultDBDataModel(DBTableData data, String sql) {
        return new DBTableData(data.getDatabase(), sql).createDataModel(null);
    }

    /**
     * 记下当前线程正在用的数据模型缓存, null清掉
     */
    public static void put(Object liveModels) {
        if (liveModels == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(liveModels);
        }
    }
}
