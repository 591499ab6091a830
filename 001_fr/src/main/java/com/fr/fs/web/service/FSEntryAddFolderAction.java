/*
 * Handles the addfolder command and holds the edit-rights check that the other add actions also
 * call. saveOrUpdateFolder parses folder JSON, checks rights and saves the folder. When the parent
 * id is negative, it grants one privilege entry for the folder to every company role and custom
 * role of the user, then returns the folder's JSON config. checkSaveOrUpdateEntryPrivilege uses
 * the entry's id to tell an add from an update and to pick which folder's edit right is required.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddFolderAction extends ActionNoSessionCMD {

    public FSEntryAddFolderAction() {

    }

    public String getCMD() {
        return "addfolder";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {

        long currentUserID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String folderStr = WebUtils.getHTTPRequestParameter(req, "folderJason");
        String response = null;
        try {
            response = saveOrUpdateFolder(folderStr, currentUserID).toString();
        } catch (NoPrivilegeException e) {
            // A refusal is answered with the literal -1, not NOPRISTR as in the report and
            // analysis actions.
            response = "-1";
        }
        writer.print(response);
        writer.flush();
        writer.close();


    }

    /**
     * 增加或者修改文件夹
     */
    public static JSONObject saveOrUpdateFolder(String folderStr, long userId) throws Exception {
        JSONObject folderJO = new JSONObject(folderStr);

        FolderEntry fEntry = new FolderEntry();
        fEntry.parseJSON(folderJO);
        // 检查文件操作权限
        checkSaveOrUpdateEntryPrivilege(fEntry, userId);
        EntryControl.getInstance().saveOrUpdateEntry(fEntry);
        // The grant runs for a new folder and also for an update whose parent id is negative,
        // since only the parent id is tested. The same one-element set goes to every role, with
        // null as the third argument.
        if(fEntry.getParentId() < 0){
            //如果是根节点的子目录，给用户的所有角色加上该目录的基本权限
            Set<EntryTypeAndID> privilegesToAdd = new HashSet<EntryTypeAndID>();
            privilegesToAdd.add(EntryTypeAndID.getInstance(0, fEntry.getId(), 1L, 1L, 1L));

            //更新权限
            CompanyRoleControl companyRoleControl = CompanyRoleControl.getInstance();
            for (CompanyRole companyRole : companyRoleControl.getCompanyRoleSet(userId)){
                companyRoleControl.updateEntryPrivileges(companyRole.getId(), privilegesToAdd, null);
            }

            CustomRoleControl customRoleControl = CustomRoleControl.getInstance();
            for (CustomRole customRole : (Set<CustomRole>) customRoleControl.getCustomRoleSet(userId)){
                customRoleControl.updateEntryPrivileges(customRole.getId(), privilegesToAdd, null);
            }
        }
        JSONObject jo = fEntry.createJSONConfig();

        return jo;

    }

    /**
     * 检查文件操作权限
     *
     * @throws NoPrivilegeException 没有权限时
     */
    public static void checkSaveOrUpdateEntryPrivilege(BaseEntry fEntry, long userId)
            throws Exception {

        FSPrivilegeTools tools = FSPrivilegeTools.getInstance();
        // No check is made when edit-report authority is switched off in FSConfig, or when the
        // caller is the super manager.
        if (!FSConfig.getInstance().isEditReportAuthority() || userId == UserControl.getInstance().getSuperManagerID()) {
            return;
        }

        Set<EntryTypeAndID> pSet = UserControl.getInstance().getAllEntryPrivileges(userId);
        // A negative id marks a new entry, which needs edit rights on its parent folder.
        if (fEntry.getId() < 0) {  //add
            if (!tools.hasFolderEditPrivilege(pSet, EntryTypeAndID.getInstance(0, fEntry.getParentId()))) {
                throw new NoPrivilegeException();
            }
        } else {   //update
            // For an update, a changed display name under a parent id of 0 or more needs edit
            // rights on the parent. Otherwise, including an unchanged name or a negative parent
            // id, edit rights on the entry itself are needed. For example, renaming entry 7 under
            // parent 3 checks folder 3, while re-saving it with the same name checks entry 7.
            if (!ComparatorUtils.equals(EntryControl.getInstance().getEntry(fEntry.getEntryType(), fEntry.getId()).getDisplayName()
                    , fEntry.getDisplayName()) && fEntry.getParentId() >= 0) {
                if (!tools.hasFolderEditPrivilege(pSet, EntryTypeAndID.getInstance(0, fEntry.getParentId()))) {
                    throw new NoPrivilegeException();
                }
            } else if (!tools.hasFolderEditPrivilege(pSet, EntryTypeAndID.getInstance(fEntry.getEntryType(), fEntry.getId()))) {
                throw new NoPrivilegeException();
            }
        }
    }
}
