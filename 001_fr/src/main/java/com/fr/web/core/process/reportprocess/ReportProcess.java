/*
 * Stores a report process, meaning a named and described sequence of process nodes whose ids are
 * kept as one dash-separated string, and maps it to FR_REPORT_PROCESS. getNode and
 * getAllRelatedUsers look nodes up through ProcessNodeDAO on demand. createDetailedJSONObject
 * caches the loaded nodes in a list, which getNode then prefers. clear removes the process row,
 * each node row and each task bound to this process, and each task in turn clears its instances.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个流程Process，应该保存的信息如下：
 * 流程名，流程创建者，流程节点ID。节点ID应该能拆，以"-"拆分
 */
public class ReportProcess implements ProcessElement {
    /**
     * Used both as the JSON key in parseJSON and as the mapped field name.
     */
    public static final String NODES_ID = "nodesId";
    private long id = -1;
    private String name;
    private long creatorId;
    /**
     * Set only by the four-argument constructor or the setter; the JSON constructor leaves it
     * null, and createJSONObject then omits the key.
     */
    private Date createTime;
    private String describe;
    /**
     * Stays null until initNodes runs; after that, getNode reads from this list instead of the
     * DAO.
     */
    private List nodes = null;

    /**
     * Dash-separated decimal node ids in stage order; for example "12-15-20" describes three
     * stages.
     */
    private String nodesId;

    public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ReportProcess.class,
            new Table("FR_REPORT_PROCESS"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
                    new CommonFieldColumnMapper("creatorId", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper(NODES_ID, Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), false),
                    new CommonFieldColumnMapper("describe", Types.VARCHAR, new ColumnSize(1024), true)
            },
            new String[][]{new String[]{"id"}},
            null);

    public ReportProcess() {

    }

    public ReportProcess(String name, long creatorId, String nodesId, String describe) {
        this.name = name;
        this.creatorId = creatorId;
        this.nodesId = nodesId;
        this.describe = describe;
        createTime = new Date();

    }

    public ReportProcess(JSONObject jo) {
        this.parseJSON(jo);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getNodesId() {
        return nodesId;
    }

    public void setNodesId(String nodesId) {
        this.nodesId = nodesId;
    }

    public String[] getNodesArr() {
        // A null string yields an empty array, so callers can loop over the result without a null
        // check.
        if (nodesId == null) {
            return new String[0];
        }
        return nodesId.split("-");
    }

    /**
     * @return:节点的个数
     */
    public int getNodeCount() {
        return getNodesArr().length;
    }

    /**
     * 根据索引获取对应的节点
     *
     * @param i 节点索引
     * @return 对应的节点，不存在时为null
     */

    public ProcessNode getNode(int i) {
        // A negative index returns null at once, before either the cache or the DAO is consulted.
        if (i < 0) {
            return null;
        }
        if (nodes == null) {
            String[] nodeArr = this.getNodesArr();
            if (i >= nodeArr.length) {
                return null;
            } else {
                // Without a cache, the node is loaded fresh from ProcessNodeDAO on every call; a
                // lookup error returns null, the same as an index out of range.
                long nodeId = Long.parseLong(nodeArr[i]);
                try {
                    return ProcessNodeDAO.getInstance().findByID(nodeId);
                } catch (Exception e) {
                    return null;
                }
            }
        } else {
            // Once the cache exists, the index is checked only against the cached list's size.
            if (i < nodes.size()) {
                return (ProcessNode) nodes.get(i);
            } else {
                return null;
            }
        }
    }

    /**
     * Produces the summary form, with the creator id turned into a name and department and
     * createTime formatted to the second when it is present.
     */
    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("creatorName", ProcessUtils.getUserName(creatorId));
        jo.put("department", ProcessUtils.getUserDepartmentName(creatorId));
        jo.put("creatorId", creatorId);
        if (createTime != null) {
            jo.put("createTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", createTime));
        }
        jo.put("describe", describe);
        return jo;

    }

    public JSONObject createDetailedJSONObject() throws Exception {
        JSONObject jo = createJSONObject();
        JSONArray ja = new JSONArray();

        //初始化流程节点信息
        if (nodes == null || nodes.isEmpty()) {
            // Loads the cache when it is null or empty; afterwards nodes is a non-null list,
            // though it may hold fewer nodes than nodesId names if loading stopped on an error.
            initNodes();
        }
        for (int i = 0; i < nodes.size(); i++) {
            ja.put(((ProcessNode) nodes.get(i)).createJSONObject());
        }
        jo.put("nodes", ja);
        return jo;
    }

    /**
     * 解析JSON对象
     *
     * @param jo：json
     */
    public void parseJSON(JSONObject jo) {
        // Only name, describe and nodesId are read; id, creatorId and createTime keep their
        // current values.
        if (jo.has("name")) {
            this.name = jo.optString("name");
        }
        if (jo.has("describe")) {
            this.describe = jo.optString("describe");
        }
        if (jo.has(NODES_ID)) {
            this.nodesId = jo.optString(NODES_ID);
        }
    }

    /**
     * 获取该流程相关的全部人
     *
     * @return id的长整数字组
     */
    public long[] getAllRelatedUsers() {
        // Joins each node's related users in stage order and keeps duplicates. The first failure
        // is logged and the ids gathered so far are returned.
        String[] nodes = this.getNodesArr();
        ProcessNode pn;
        long[] ids = new long[0];
        try {
            for (int i = 0; i < nodes.length; i++) {
                long pnId = Long.parseLong(nodes[i]);
                pn = ProcessNodeDAO.getInstance().findByID(pnId);
                ids = ArrayUtils.addAll(ids, pn.getAllRelatedUsers());
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }

        return ids;
    }


    /**
     * 将ID转换成流程节点
     */
    private void initNodes() {
        // The list is assigned before loading starts, so later calls reuse whatever loaded even
        // when an error cut loading short.
        nodes = new ArrayList();
        try {
            String[] nodeArr = this.getNodesArr();
            for (int i = 0; i < nodeArr.length; i++) {
                long nodeId = Long.parseLong(nodeArr[i]);
                nodes.add(ProcessNodeDAO.getInstance().findByID(nodeId));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    public void clear() {
        try {
            // The process row, the node rows and the tasks are each removed in their own try, so a
            // failure at one step does not block the later ones.
            ReportProcessDAO.getInstance().deleteByID(this.id);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }

        String[] nodes = this.getNodesArr();
        for (int i = 0; i < nodes.length; i++) {
            long pnId = Long.parseLong(nodes[i]);
            try {
                ProcessNodeDAO.getInstance().deleteByID(pnId);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }

        try {
            Map map = new HashMap();
            map.put("processId", this.id);

            // Each task linked by processId clears itself, which also deletes the instances issued
            // from it.
            for (ProcessTask pt : ProcessTaskDAO.getInstance().listByFieldValue("processId", this.id)) {
                pt.clear();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return null;
    }

}
