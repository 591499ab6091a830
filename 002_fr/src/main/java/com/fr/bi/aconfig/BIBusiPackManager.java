/*
 * Keeps three versions of the business pack list and saves them as one XML resource, so that edits
 * made while cubes are being generated go into a copy rather than the list in use. Reads at
 * analysis time use analysisUsePacks. Edits go to whichever list getAllBIPack picks from the
 * CubeManager status and waiting flag, after copyToGenerating or copyToWaiting has cloned the
 * older list into it. finishGenerateCubes then shifts the lists down one step. One shared
 * instance, rebuilt from the file by envChanged, serves all callers, and the changing methods lock
 * on that instance.
 */
package com.fr.bi.aconfig;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BIBusiPackManager extends XMLFileManager {
    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                synchronized (manager) {
                    BIBusiPackManager.envChanged();
                }
            }
        });
    }

    // 生成完成之后,调用这个方法.
    public void finishGenerateCubes() {
        // Shifts the lists one step: the generated list becomes the analysis list, the waiting
        // list (possibly empty) becomes the next to generate, and waiting is emptied. For example
        // analysis=A, generating=G, waiting=W becomes analysis=G, generating=W, waiting empty. The
        // new state is written out so a restart reads the same lists.
        synchronized (manager) {
            analysisUsePacks = currentGeneratingPacks;
            currentGeneratingPacks = currentWaitingPacks;
            currentWaitingPacks = new BIBusiPack[0];
            try {
                // A failed write is ignored; the in-memory shift stays in effect either way.
                FRContext.getCurrentEnv().writeResource(manager);
            } catch (Exception e) {

            }
        }
    }

    // 点击 立即更新 的时候,调用这个方法,看当前状态是什么鬼.
    // 如果是idle的话,立即开始生成cube,如果不是,就把packs复制过去.
    public void startForceGenerateCubes() {
        synchronized (manager) {
            // At status 2 or 0 the analysis list is cloned into generating; at status 1 with no
            // pending wait the generating list is cloned into waiting; at status 1 while already
            // waiting nothing is copied, so existing waiting edits are kept. Generation itself is
            // not started here.
            if (getCubeManagerStatus() == 2 || getCubeManagerStatus() == 0) {
                copyToGenerating();
            } else if (getCubeManagerStatus() == 1
                    && CubeManager.getCubeManager().isWaiting() == false) {
                copyToWaiting();
            }
        }
    }

    /**
     * Asks CubeManager on every call, so a method that tests it twice may see two different
     * values.
     */
    private byte getCubeManagerStatus(){
       return CubeManager.getCubeManager().getStatue();
    }

    /**
     * Builds the shared instance from the XML file on first use; later calls return the same
     * instance until envChanged replaces it.
     */
    public static synchronized BIBusiPackManager getInstance() {
        if (manager == null) {
            envChanged();
        }
        return manager;
    }

    /**
     * Shared instance; each synchronized block in the instance methods locks on it, not on this.
     */
    private static BIBusiPackManager manager = null;
    public static final String XML_TAG = "BIBusiPackManager";
    private BIBusiPack[] analysisUsePacks = new BIBusiPack[0];
    private BIBusiPack[] currentGeneratingPacks = new BIBusiPack[0];// 修改的时候和cube生成期间的包对应的:即新增,修改包
    private BIBusiPack[] currentWaitingPacks = new BIBusiPack[0];// 修改包后,再一次点击修改时,对应的更新新增的等待执行的包
    /**
     * Saved with frequency under the infor tag; read back as 0 when the attribute is absent.
     */
    private int updatehour;
    private int frequency = 0;

    /**
     * 添加一个空包
     */
    public String addAnEmptyPack() {
        // The new pack goes into the list being edited for the current status: analysis at status
        // 2, and waiting or generating at status 1 depending on the waiting flag. At any other
        // status it is added to no list, but its name is still returned.
        synchronized (manager) {
            BIBusiPack pack = new BIBusiPack();
            pack.setName(__createANameDifferentFromOthers());
            if (getCubeManagerStatus() == 2) {
                analysisUsePacks = (BIBusiPack[]) ArrayUtils.add(analysisUsePacks, pack);
            } else if (getCubeManagerStatus() == 1) {
                if (CubeManager.getCubeManager().isWaiting()) {
                    currentWaitingPacks = (BIBusiPack[]) ArrayUtils.add(currentWaitingPacks, pack);
                } else {
                    currentGeneratingPacks = (BIBusiPack[]) ArrayUtils.add(currentGeneratingPacks, pack);
                }
            }
            // 新增的包不进行复制,新增的包对于其它包无影响,所以不进行复制.
            return pack.getName();
        }
    }

    // marks 在业务包管理界面,如果还没有更新,就显示更新提示.
    public boolean hasAvailableAnalysisPacks() {
        // Only the analysis list is counted; packs that are only in generating or waiting do not
        // make this true.
        return analysisUsePacks.length != 0;
    }

    public BIBusiPack[] getAllGeneratingBIPack() {
        return currentGeneratingPacks;
    }

    /**
     * @param oldName 原包名
     * @param newName 新包名
     * @return 成功时返回 ok，否则返回错误提示
     */
    public String renameBusiPack(String oldName, String newName) {
        // Works on the latest version from getAllBIPack, so a pack under edit can be renamed while
        // the analysis copy keeps its old name. Equal names return ok without a lookup. The new
        // name is checked before the old one, so renaming to a taken name fails even when the old
        // name is unknown.
        if (ComparatorUtils.equals(oldName, newName)) {
            return "ok";
        }
        if (getFinalVersionOfPackByName(newName) != null) {
            return "【" + newName + "】已经被占用了";
        }
        BIBusiPack pack = getFinalVersionOfPackByName(oldName);
        if (pack != null) {
            pack.setName(newName);
            return "ok";
        } else {
            return "没有名字是【" + oldName + "】的业务包，无法重命名";
        }
    }

    /**
     * 移除
     */
    public void removePackagesByNames(String[] packNames) {
        // At status 2 packs are dropped straight from the analysis list. At status 1 they are
        // removed from the waiting list. When no wait is pending, that list is first cloned from
        // generating, and after the removal a new generation is requested through generateCubes.
        synchronized (manager) {
            if (getCubeManagerStatus() == 2) {
                analysisUsePacks = BIBusiPackManager.removeFromPackByNames(packNames, analysisUsePacks);
            } else if (getCubeManagerStatus() == 1) {
                if (CubeManager.getCubeManager().isWaiting()) {
                    currentWaitingPacks = BIBusiPackManager.removeFromPackByNames(packNames, currentWaitingPacks);
                } else {
                    copyToWaiting();
                    currentWaitingPacks = BIBusiPackManager.removeFromPackByNames(packNames, currentWaitingPacks);
                    CubeManager.getCubeManager().generateCubes(false, true);
                }
            }
        }
    }

    /**
     * 加载全部
     */
    public Set<String> loadAllAvailablePackages(long userId) throws Exception {
        // Filters the analysis list by each pack's own privilege check for this user; names go
        // into a set, so a duplicated pack name appears once.
        Set<String> availablePackageNames;
        availablePackageNames = new HashSet<String>();
        for (BIBusiPack pack : getAllAnalysisUseBIPack()) {
            if (pack.containsPrivilege(userId)) {
                availablePackageNames.add(pack.getName());
            }
        }
        return availablePackageNames;
    }

    // 获得过滤设置值
    public Iterator<Map.Entry<String, List<JSONObject>>> getUserFilterValuesIterator(long userId,
            Set<String> availablePackageNames) throws Exception {
        // Only analysis packs whose names are in the given set are used; each name maps to that
        // pack's filter JSON for the user, and a later pack with the same name replaces an earlier
        // entry.
        Map<String, List<JSONObject>> filterDataMap = new HashMap<String, List<JSONObject>>();
        for (BIBusiPack pack : getAllAnalysisUseBIPack()) {
            if (availablePackageNames.contains(pack.getName())) {
                filterDataMap.put(pack.getName(), pack.createFilterJSONCollection(userId));
            }
        }
        return filterDataMap.entrySet().iterator();
    }

    /**
     * Filters by the session's design permission rather than by user privilege, keeping the order
     * of the analysis list.
     */
    public BIBusiPack[] getAllUserAviableBIPack(BIDesignSessionIDInfo sessionID) {
        List<BIBusiPack> packs = new ArrayList<BIBusiPack>();
        BIBusiPack[] allPacks = getAllAnalysisUseBIPack();
        for (int i = 0; i < allPacks.length; i++) {
            // 只保留这个用户有权限的包
            if (sessionID.isPackAvailableForDesign(allPacks[i].getName())) {
                packs.add(allPacks[i]);
            }
        }
        return packs.toArray(new BIBusiPack[packs.size()]);
    }

    /**
     * One JSON entry per analysis pack the session may design.
     */
    public JSONArray asJsonWithPackageCount(BIDesignSessionIDInfo sessionID) throws JSONException {
        JSONArray ja = new JSONArray();
        BIBusiPack[] allPacks = getAllAnalysisUseBIPack();
        for (int i = 0; i < allPacks.length; i++) {
            // 只保留这个用户有权限的包
            if (sessionID.isPackAvailableForDesign(allPacks[i].getName())) {
                ja.put(allPacks[i].asJsonWithTableCount());
            }
        }
        return ja;
    }

    /**
     * Unlike the overload, this covers the latest version chosen by getAllBIPack with no
     * permission filter, so it shows pending edits.
     */
    public JSONArray asJsonWithPackageCount() throws JSONException {
        JSONArray ja = new JSONArray();
        BIBusiPack[] allPacks = getAllBIPack();
        for (int i = 0; i < allPacks.length; i++) {
            ja.put(allPacks[i].asJsonWithTableCount());
        }
        return ja;
    }

    /**
     * Both conditions must hold: a pack the session may not design is not returned even when its
     * name matches, and null is returned instead.
     */
    public BIBusiPack getAnalysisUsePackByName(BIDesignSessionIDInfo sessionID, String name) {
        for (int i = 0; i < analysisUsePacks.length; i++) {
            if (sessionID.isPackAvailableForDesign(analysisUsePacks[i].getName())) {
                if (ComparatorUtils.equals(analysisUsePacks[i].getName(), name)) {
                    return analysisUsePacks[i];
                }
            }
        }
        return null;
    }

    // 这个包的最新版本(非正在生成阶段使用的包)
    public BIBusiPack getFinalVersionOfPackByName(String name) {
        // Depends on status through getAllBIPack; at any status other than 1 or 2 that list is
        // empty and this returns null.
        return BIBusiPackManager.getPackByName(name, this.getAllBIPack());
    }

    // 更新包中的表
    public void updatePackByName(String name, JSONArray ja) throws JSONException {
        // The target list is prepared before the lookup so that the edit lands in a clone. At
        // status 2 the analysis list is cloned into generating; at status 1 without a pending
        // wait, generating is cloned into waiting. Either way the table edit does not reach the
        // analysis list until finishGenerateCubes shifts the lists.
        synchronized (manager) {
            BIBusiPack pack = null;
            if (getCubeManagerStatus() == 2) {
                copyToGenerating();
                pack = BIBusiPackManager.getPackByName(name, currentGeneratingPacks);
            } else if (getCubeManagerStatus() == 1) {
                // 现在正在工作中，现在生成中或正准备从生成状态切回来
                if (CubeManager.getCubeManager().isWaiting() == false) {
                    copyToWaiting();
                    pack = BIBusiPackManager.getPackByName(name, currentWaitingPacks);
                } else {
                    // When already waiting, this looks up the pack in the waiting set, as
                    // getAllBIPack does in this state.
                    pack = BIBusiPackManager.getPackByName(name, currentWaitingPacks);
                }
            } else {
                pack = this.getFinalVersionOfPackByName(name);
            }
            if (pack != null) {
                // Only the found pack changes; an unknown name leaves every list as it was.
                pack.updateTablesByJSONArray(ja);
            }
        }
    }

    // 描述：调用此方法，则不执行后续的立即更新操作
    public void savePackInforByName(String name, JSONArray ja) throws JSONException{
        // Edits the latest version in place without cloning first; at status 2 that is the
        // analysis list itself. Calling generateCubeAfterSavePackInfor afterwards clones the
        // edited list forward and requests generation.
        synchronized (manager) {
            BIBusiPack pack = this.getFinalVersionOfPackByName(name);
            if (pack != null) {
                pack.updateTablesByJSONArrayWithoutGenerateCube(ja);
            }
        }
    }

    // 描述：调用此方法在pack中添加一张表
    public void addATable2PackByName(String name, BITableKey key) throws JSONException{
        // Same in-place path as savePackInforByName, adding one table; an unknown pack name is
        // ignored.
        synchronized (manager) {
            BIBusiPack pack = this.getFinalVersionOfPackByName(name);
            if (pack != null) {
                pack.insertATableWithoutGenerateCube(key);
            }
        }
    }

    /**
     * Clones the list forward as updatePackByName does (status 2, or status 1 without a pending
     * wait), then requests generation whatever the status.
     */
    public void generateCubeAfterSavePackInfor() {
        synchronized (manager) {
            if (getCubeManagerStatus() == 2) {
                copyToGenerating();
            } else if (getCubeManagerStatus() == 1){
                // 现在正在工作中，现在生成中或正准备从生成状态切回来
                if (CubeManager.getCubeManager().isWaiting() == false) {
                    copyToWaiting();
                }
            }
            CubeManager.getCubeManager().generateCubes(false, true);
        }
    }

    // 在包中移除表
    public void removeTableFromBusiPackByTableName(String name, String tableName, String creatorID, String className)
            throws JSONException {
        // Removes from the latest version in place, without the clone step that updatePackByName
        // performs.
        synchronized (manager) {
            BIBusiPack pack = this.getFinalVersionOfPackByName(name);
            if (pack != null) {
                pack.removeTableByTableName(tableName, creatorID, className);
            }
        }
    }

    /**
     * 处理一下变更事件
     */
    public static void envChanged() {
        // Builds a fresh instance and reads the XML file into it. A non-empty waiting list means
        // edits were pending, so it is moved up to generating and the result is written back.
        // Otherwise an empty generating list is pointed at the analysis array itself, not a clone,
        // so both fields share the same packs.
        manager = new BIBusiPackManager();
        manager.readXMLFile();
        if (manager.currentWaitingPacks.length > 0) {
            manager.currentGeneratingPacks = manager.currentWaitingPacks;
            manager.currentWaitingPacks = new BIBusiPack[0];
            try {
                // Write failures are ignored; the move to generating still holds in memory.
                FRContext.getCurrentEnv().writeResource(manager);
            } catch (Exception e) {

            }
        } else if (manager.currentGeneratingPacks.length == 0) {
            manager.currentGeneratingPacks = manager.analysisUsePacks;
        }
    }

    /**
     * 获取所有分析时的包
     * 
     * @return 分析时使用的包
     */
    public BIBusiPack[] getAllAnalysisUseBIPack() {
        return analysisUsePacks;
    }

    /**
     * 获取所有等待中的包
     * 
     * @return 等待中的包
     */
    private BIBusiPack[] getAllWaitingBIPack() {
        return currentWaitingPacks;
    }

    // 根据cube生成状态返回当前最新的包
    private BIBusiPack[] getAllBIPack() {
        // Picks the newest list for the status: analysis at 2, waiting at 1 while a wait is
        // pending, and generating at 1 otherwise. Any other status yields a new empty array, so
        // name lookups through it find nothing.
        if (getCubeManagerStatus() == 2) {
            return getAllAnalysisUseBIPack();
        }
        if (getCubeManagerStatus() == 1) {
            if (CubeManager.getCubeManager().isWaiting()) {
                return getAllWaitingBIPack();
            }
            return getAllGeneratingBIPack();
        }
        return new BIBusiPack[0];
    }

    public JSONObject search4keywordAsJsonByConnection(String keyWord, String packName, String creatorID,
            String className) throws JSONException {
        // Upper-cased once here before being passed to each pack; a blank packName searches every
        // pack in the latest version, with no permission filter.
        keyWord = keyWord.toUpperCase();
        ArrayList list = new ArrayList();
        BIBusiPack[] packs = this.getAllBIPack();
        for (int i = 0; i < packs.length; i++) {

            BIBusiPack pack = packs[i];
            // A non-blank packName limits the search to the pack with exactly that name.
            if (StringUtils.isNotBlank(packName) && ComparatorUtils.equals(pack.getName(), packName) == false) {
                continue;
            }

            pack.search4MatchedTableName4View(keyWord, creatorID, className, list);
        }

        return new JSONObject().put("tables", list);
    }

    /**
     * 搜索关键字
     * 
     * @param packName 包名,为空时搜索所有包
     * @param keyWord 关键字
     * @return 搜索结果
     * @throws JSONException 自定义异常
     */
    public JSONObject search4keywordAsJson(BIDesignSessionIDInfo sessionID, String keyWord, String packName, String creatorID,
            String className) throws JSONException {
        // Searches only the analysis list and only packs the session may design. Each pack sorts
        // its matches into the tables, numbers, dates and strings lists, which become the four
        // keys of the result.
        keyWord = keyWord.toUpperCase();
        ArrayList list = new ArrayList();
        ArrayList numbers = new ArrayList();
        ArrayList dates = new ArrayList();
        ArrayList strings = new ArrayList();
        BIBusiPack[] packs = this.analysisUsePacks;
        for (int i = 0; i < packs.length; i++) {
            BIBusiPack pack = packs[i];
            // 在当前包中进行搜索.
            if (sessionID.isPackAvailableForDesign(pack.getName())) {
                if (StringUtils.isNotBlank(packName) && ComparatorUtils.equals(pack.getName(), packName) == false) {
                    continue;
                }
                pack.search4MatchedTableName4ViewAndFieldName4View(keyWord, creatorID, className, list, numbers, dates, strings);
            }
        }
        return new JSONObject().put("tables", list).put("numbers", numbers).put("dates", dates).put("strings", strings);
    }

    // 返回文件名.
    @Override
    public String fileName() {
        // Resource name that readXMLFile loads and writeResource writes.
        return "bi_busipack.xml";
    }

    /**
     * 判断两个管理器是否相等
     * 
     * @param obj 对比
     * @return 若相等则返回真
     */
    @Override
    public boolean equals(Object obj) {
        // Only the analysis lists are compared; generating, waiting and the schedule fields play
        // no part.
        if (this == obj) {
            return true;
        }
        return obj instanceof BIBusiPackManager
                && ComparatorUtils.equals(analysisUsePacks, ((BIBusiPackManager) obj).analysisUsePacks);
    }

    /**
     * 读取xml
     * 
     * @param reader 读取接口
     */
    public void readXML(XMLableReader reader) {
        // Called for each child of the root. Each section tag replaces its list with the packs
        // read from its BIBusiPack children and skips any other tag. A section missing from the
        // file leaves that list at its initial empty array.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("used".equals(tagName)) {
                final List<BIBusiPack> packList = new ArrayList<BIBusiPack>();
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if (ComparatorUtils.equals(reader.getTagName(), "BIBusiPack")) {
                                BIBusiPack pack = new BIBusiPack();
                                reader.readXMLObject(pack);
                                packList.add(pack);
                            }
                        }
                    }
                });
                analysisUsePacks = packList.toArray(new BIBusiPack[packList.size()]);
            } else if ("generating".equals(tagName)) {
                final List<BIBusiPack> packList = new ArrayList<BIBusiPack>();
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if (ComparatorUtils.equals(reader.getTagName(), "BIBusiPack")) {
                                BIBusiPack pack = new BIBusiPack();
                                reader.readXMLObject(pack);
                                packList.add(pack);
                            }
                        }
                    }
                });
                currentGeneratingPacks = packList.toArray(new BIBusiPack[packList.size()]);
            } else if ("waiting".equals(tagName)) {
                final List<BIBusiPack> packList = new ArrayList<BIBusiPack>();
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if (ComparatorUtils.equals(reader.getTagName(), "BIBusiPack")) {
                                BIBusiPack pack = new BIBusiPack();
                                reader.readXMLObject(pack);
                                packList.add(pack);
                            }
                        }
                    }
                });
                currentWaitingPacks = packList.toArray(new BIBusiPack[packList.size()]);
            } else if ("infor".equals(tagName)) {
                // A missing attribute reads as 0.
                this.updatehour = reader.getAttrAsInt("updatehour", 0);
                this.frequency = reader.getAttrAsInt("frequency", 0);
            }
        }
    }

    /**
     * 写入xml
     * 
     * @param writer 写接口
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes all three lists and the schedule under one root, using the section tags readXML
        // expects; an empty list still produces an empty section.
        writer.startTAG("BIBusiPackManager");
        writer.startTAG("used");
        for (int i = 0; i < analysisUsePacks.length; i++) {
            analysisUsePacks[i].writeXML(writer);
        }
        writer.end();
        writer.startTAG("generating");
        for (int i = 0; i < currentGeneratingPacks.length; i++) {
            currentGeneratingPacks[i].writeXML(writer);
        }
        writer.end();
        writer.startTAG("waiting");
        for (int i = 0; i < currentWaitingPacks.length; i++) {
            currentWaitingPacks[i].writeXML(writer);
        }
        writer.end();
        writer.startTAG("infor");
        writer.attr("updatehour", updatehour);
        writer.attr("frequency", frequency);
        writer.end();
        writer.end();
    }

    // 从xxxPackes中移除名字在names中的包
    private static BIBusiPack[] removeFromPackByNames(String[] names, BIBusiPack[] xxxPackes) {
        // Keeps the packs whose names are not in names, in their original order; every pack with a
        // listed name goes, duplicates included. For names [A] and packs [A, B, A] the result is
        // [B].
        List<BIBusiPack> packList = new ArrayList<BIBusiPack>();
        for (int i = 0; i < xxxPackes.length; i++) {
            if (ArrayUtils.indexOf(names, xxxPackes[i].getName()) < 0) {
                packList.add(xxxPackes[i]);
            }
        }
        return packList.toArray(new BIBusiPack[packList.size()]);
    }

    /**
     * Returns the first pack with an equal name, or null when none matches or the array is empty.
     */
    private static BIBusiPack getPackByName(String name, BIBusiPack[] packes) {
        for (int i = 0; i < packes.length; i++) {
            if (ComparatorUtils.equals(packes[i].getName(), name)) {
                return packes[i];
            }
        }
        return null;
    }

    /**
     * Replaces generating with one clone per analysis pack, so later edits to generating do not
     * change the pack objects analysis uses. A pack that cannot be cloned is replaced by a new
     * pack carrying only its name. The new state is then written to the resource file, and write
     * errors are ignored.
     */
    private void copyToGenerating() {
        int length = analysisUsePacks.length;
        currentGeneratingPacks = new BIBusiPack[length];
        for (int i = 0; i < length; i++) {
            try {
                currentGeneratingPacks[i] = (BIBusiPack) analysisUsePacks[i].clone();
            } catch (CloneNotSupportedException e) {
                currentGeneratingPacks[i] = new BIBusiPack();
                currentGeneratingPacks[i].setName(analysisUsePacks[i].getName());
            }
        }
        try {
            FRContext.getCurrentEnv().writeResource(manager);
        } catch (Exception e) {

        }
    }

    /**
     * Same as copyToGenerating one step down: waiting becomes clones of generating, with the same
     * name-only fallback and write.
     */
    private void copyToWaiting() {
        int length = currentGeneratingPacks.length;
        currentWaitingPacks = new BIBusiPack[length];
        for (int i = 0; i < length; i++) {
            try {
                currentWaitingPacks[i] = (BIBusiPack) currentGeneratingPacks[i].clone();
            } catch (CloneNotSupportedException e) {
                currentWaitingPacks[i] = new BIBusiPack();
                currentWaitingPacks[i].setName(currentGeneratingPacks[i].getName());
            }
        }
        try {
            FRContext.getCurrentEnv().writeResource(manager);
        } catch (Exception e) {

        }
    }

    /**
     * Tries the base name with suffix 1, 2, ... against the latest version until one is free; if
     * suffixes 1 and 2 exist it returns suffix 3. Gaps are reused, so once suffix 1 is removed the
     * next call returns it again.
     */
    private String __createANameDifferentFromOthers() {
        String base = "业务包";
        int i = 1;
        while (this.getFinalVersionOfPackByName(base + i) != null) {
            i++;
        }
        return base + i;
    }

    /**
     * Null becomes an empty array, so the length checks elsewhere never meet null.
     */
    protected void setPacksJust4TestCase(BIBusiPack[] packs) {
        if (packs == null) {
            packs = new BIBusiPack[0];
        }
        this.analysisUsePacks = packs;
    }

    public int getUpdatehour() {
        return updatehour;
    }

    /**
     * Sets both schedule fields together; neither is written to the file until the resource is
     * next written.
     */
    public void setUpdateTime(int updatehour,int frequency) {
        this.updatehour = updatehour;
        this.frequency = frequency;
    }

    public int getUpdatefrequency() {
        return frequency;
    }
}
