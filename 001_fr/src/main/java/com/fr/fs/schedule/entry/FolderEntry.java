/*
 * Folder node that renders itself and its visible descendants as JSON for the management tree. The
 * public createManagerJSONConfig decides once whether the user is the super manager and otherwise
 * fetches the user's entry privileges. The private overload then recurses through child folders
 * reusing that set, while other children render through their own createManagerJSONConfig.
 */
package com.fr.fs.schedule.entry;

import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.entry.BaseEntry;

import java.util.Iterator;
import java.util.Set;

/**
 * 文件夹节点
 */
public class FolderEntry extends BaseEntry {

    /**
     * Entry type 0, compared with EntryTypeAndID types in canView.
     */
    public static final int TYPE = 0;

    public FolderEntry() {
    }

    /**
     * 根目录, 不在库中
     */
    public static FolderEntry createRoot(long rootId) {
        // Only the id is set on the root node.
        FolderEntry root = new FolderEntry();
        root.id = rootId;
        return root;
    }

    public int getEntryType() {
        return TYPE;
    }

    /**
     * 连同用户可查看的下级节点(ChildNodes); 超级管理员可查看全部
     */
    public JSONObject createManagerJSONConfig(long userId) throws JSONException {
        try {
            boolean isSuper = userId == UserControl.getInstance().getSuperManagerID();
            // A null privilege set means no filtering, so the super manager sees every child.
            return createManagerJSONConfig(userId, isSuper ? null : UserControl.getInstance().getAllEntryPrivileges(userId));
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception is rethrown as a JSONException that carries only the message.
            throw new JSONException(e.getMessage());
        }
    }

    private JSONObject createManagerJSONConfig(long userId, Set<EntryTypeAndID> privileges) throws Exception {
        JSONObject jo = createJSONConfig();
        JSONArray children = new JSONArray();
        for (Iterator<BaseEntry> it = EntryControl.getInstance().getChildEntries(id).iterator(); it.hasNext(); ) {
            BaseEntry child = it.next();
            // A hidden folder is skipped together with its whole subtree, even if the user may
            // view something below it.
            if (privileges != null && !canView(privileges, child)) {
                continue;
            }
            // Child folders recurse with the same privilege set, so it is fetched only once per
            // tree.
            children.put(child instanceof FolderEntry ? ((FolderEntry) child).createManagerJSONConfig(userId, privileges)
                    : child.createManagerJSONConfig(userId));
        }
        jo.put("ChildNodes", children);
        return jo;
    }

    private static boolean canView(Set<EntryTypeAndID> privileges, BaseEntry entry) {
        for (Iterator<EntryTypeAndID> it = privileges.iterator(); it.hasNext(); ) {
            EntryTypeAndID e = it.next();
            // Matches on type and id; the first match decides by its view level, and no match
            // means hidden.
            if (e.getType() == entry.getEntryType() && e.getId() == entry.getId()) {
                return e.getView() > 0;
            }
        }
        return false;
    }
}
