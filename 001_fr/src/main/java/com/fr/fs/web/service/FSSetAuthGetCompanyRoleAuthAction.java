/*
 * Serves "auth_getjroleauth" for a caller with the privilege-module privilege. It resolves a
 * company role from the "id" parameter, or from a department and post, adding a new role when none
 * is found. It then writes one JSON object with that role's privileges, grouped as reports,
 * modules, dep-and-role entries, templates, data connections and one key per plate. Each group
 * except the plate keys is the role's list filtered to what the calling user also holds. The
 * filter is skipped when the user ID equals the super custom-role ID, and then the whole list
 * passes.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetCompanyRoleAuthAction extends ActionNoSessionCMD {
    /**
     * 获取JRole的权限
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // With an empty "id", the role comes from departmentId and postId. departmentId is parsed
        // with Long.valueOf, so a missing or non-numeric value throws NumberFormatException.
        String tmpID = WebUtils.getHTTPRequestParameter(req, "id");
        long roleID;
        if (StringUtils.isEmpty(tmpID)) {
            //此时请根据岗位和部门信息来获取公司角色ID
            long departmentId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "departmentId"));
            String postIdStr = WebUtils.getHTTPRequestParameter(req, "postId");
            long postId;
            // An empty postId is taken as all posts and mapped to the post-all ID.
            if (StringUtils.isEmpty(postIdStr)) {
                postId = CompanyRoleControl.getInstance().getPostAllID();
            } else {
                postId = Long.valueOf(postIdStr);
            }
            roleID = getRoleId(departmentId, postId);
            //找不到时新建一条公司角色
            if (roleID < 0) {
                CompanyRole role = new CompanyRole(postId, departmentId, "");
                CompanyRoleControl.getInstance().addCompanyRole(role);
                roleID = role.getId();
            }
        } else {
            roleID = Long.valueOf(tmpID);
        }

        //获取该角色的各项权限
        JSONObject ja = new JSONObject();
        // Reports, modules and templates are stored as the string form of their lists. The
        // dep-and-role and data-connection lists are put as List objects.
        ja.put("reports", getAllEntryPrivilege(roleID, userID) + "");
        ja.put("modules", getAllModulePrivilege(roleID, userID) + "");
        ja.put("depandcroles", getAllDepAndCRolePrivilege(roleID, userID));
        ja.put("templates", getAllTemplatePrivileges(roleID, userID) + "");
        ja.put("dataconnections", getAllDataConnectionPrivileges(roleID, userID));

        // Adds one key per plate name, holding what CompanyRoleCache returns for this role and
        // plate. No user filtering is applied here.
        Iterator plateNameIter = PlateFactory.plateNameIterator();
        while (plateNameIter.hasNext()) {
            String plateName = (String) plateNameIter.next();
            ja.put(plateName, CompanyRoleCache.getAllPrivilegesWithPlateName(roleID, plateName));
        }

        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 获取所有的表单权限
     *
     * @param roleID 角色ID
     * @param userID 用户ID
     * @return 返回表单权限列表
     */
    private List getAllEntryPrivilege(long roleID, long userID) throws Exception {
        // Keeps each of the role's entry privileges that the user holds as a viewable entry of the
        // same type and id, and returns their JSON forms in the role's order.
        List resultList = new LinkedList();
        List allEntryPrivs = CompanyRoleControl.getInstance().getAllEntryPrivileges(roleID);
        Set userEntryPrivs = UserControl.getInstance().getAllEntryPrivileges(userID);
        Iterator allEntryIt = allEntryPrivs.iterator();
        while (allEntryIt.hasNext()) {
            EntryTypeAndID item = (EntryTypeAndID) allEntryIt.next();
            // The super comparison is re-evaluated for every item, though its result cannot change
            // inside the loop.
            if (userID == CustomRoleControl.getInstance().getSuperCustomRoleID() || hasEntryPrivilege(userEntryPrivs, item)) {
                resultList.add(item.toJSONObject());
            }
        }
        return resultList;
    }

    /**
     * 获取所有的模块权限
     *
     * @param roleID 角色ID
     * @param userID 用户ID
     * @return 返回所有的模块权限信息
     */
    private List getAllModulePrivilege(long roleID, long userID) throws Exception {
        List resultList = new LinkedList();
        List allModulePrivs = CompanyRoleControl.getInstance().getAllModulePrivileges(roleID);
        Set userModulePrivs = UserControl.getInstance().getAllModulePrivileges(userID);
        Iterator allModuleIt = allModulePrivs.iterator();
        while (allModuleIt.hasNext()) {
            RoleModulePrivilege item = (RoleModulePrivilege) allModuleIt.next();
            if (userID == CustomRoleControl.getInstance().getSuperCustomRoleID() || hasModulePrivilege(userModulePrivs, item)) {
                resultList.add(item.toJSONObject());
            }
        }
        return resultList;
    }

    /**
     * 判断集合中是否有想要找的权限信息
     *
     * @param userEntryPrivs 用户拥有的表单权限集合
     * @param item           待比较的表单权限信息
     * @return 如果有返回true
     */
    private boolean hasEntryPrivilege(Set<EntryTypeAndID> userEntryPrivs, EntryTypeAndID item) {
        // A user entry matches only if its view flag is non-zero and both type and id are equal.
        // For example, a user entry with type 1, id 5 and view 0 does not cover a role item with
        // type 1 and id 5.
        Iterator it = userEntryPrivs.iterator();
        while (it.hasNext()) {
            EntryTypeAndID ti = (EntryTypeAndID) it.next();
            if (ti.getView() == 0) {
                continue;
            }
            if (ti.getType() != item.getType()) {
                continue;
            }
            if (ti.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断集合中是否有想要找的权限信息
     *
     * @param userModulePrivs 用户拥有的模块权限集合
     * @param item            待比较的模块权限信息
     * @return 如果有返回true
     */
    private boolean hasModulePrivilege(Set<RoleModulePrivilege> userModulePrivs, RoleModulePrivilege item) {
        // Module privileges match on module id alone, and other fields are ignored.
        Iterator it = userModulePrivs.iterator();
        while (it.hasNext()) {
            RoleModulePrivilege privItem = (RoleModulePrivilege) it.next();
            if (privItem.getModuleid() == item.getModuleid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the role's dep-and-role keys that the user also holds. The keys are compared as
     * strings.
     */
    private List getAllDepAndCRolePrivilege(long roleID, long userID) throws Exception {
        List resultList = new LinkedList();
        List allDepAndCRolePrivs = CompanyRoleControl.getInstance().getAllDepAndCRolePrivileges(roleID);
        JSONArray userDepAndCRolePrivs = UserControl.getInstance().getAllDepAndCRoleInfo(userID);
        List<String> tmpList = new LinkedList<String>();
        // Encodes the user's entries in the same string form the role list is compared in. A
        // department with id 7 becomes "17", and a custom role with id 7 becomes "27".
        for (int i = 0, size = userDepAndCRolePrivs.length(); i < size; i++) {
            JSONObject depOrCRoleJsonObj = (JSONObject) userDepAndCRolePrivs.getJSONObject(i);
            // 部门以"1"为前缀，自定义角色以"2"为前缀
            if (depOrCRoleJsonObj.has("departmentid")) {
                tmpList.add("1" + depOrCRoleJsonObj.getLong("id"));
            } else {
                tmpList.add("2" + depOrCRoleJsonObj.getLong("id"));
            }
        }
        Iterator allDepAndCRollsIt = allDepAndCRolePrivs.iterator();
        while (allDepAndCRollsIt.hasNext()) {
            String item = (String) allDepAndCRollsIt.next();
            // A role key passes only on an exact string match with one of the encoded user keys.
            if (userID == CustomRoleControl.getInstance().getSuperCustomRoleID() || tmpList.contains(item)) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * A role template privilege is kept when FSPrivilegeTools reports that the user's template
     * privileges give page or write access to the template's path.
     */
    private List getAllTemplatePrivileges(long roleID, long userID) throws Exception {
        List resultList = new LinkedList();
        List allTemplatePrivs = CompanyRoleControl.getInstance().getAllTemplatePrivileges(roleID);
        Set userTemplatePrivs = UserControl.getInstance().getAllTemplatePrivileges(userID);
        Iterator allRTPIt = allTemplatePrivs.iterator();
        while (allRTPIt.hasNext()) {
            RoleTemplatePrivilege item = (RoleTemplatePrivilege) allRTPIt.next();
            if (userID == CustomRoleControl.getInstance().getSuperCustomRoleID() ||
                    FSPrivilegeTools.getInstance().hasPageOrWritePrivilege(item.getPath(), userTemplatePrivs)) {
                resultList.add(item.toJSONObject());
            }
        }
        return resultList;
    }

    /**
     * Data-connection privileges are plain connection names, compared by exact string against the
     * user's set.
     */
    private List getAllDataConnectionPrivileges(long roleId, long userId) throws Exception {
        List resultList = new LinkedList();
        List allDataConnectionPrivs = CompanyRoleControl.getInstance().getAllDataConnectionPrivileges(roleId);
        Set userDataConnectionPrivs = UserControl.getInstance().getAllDataConnectionPrivileges(userId);
        Iterator allDataConnectionPrivsIt = allDataConnectionPrivs.iterator();
        while (allDataConnectionPrivsIt.hasNext()) {
            String item = (String) allDataConnectionPrivsIt.next();
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() || userDataConnectionPrivs.contains(item)) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * 获取JRole的命令
     *
     * @return 实际为 auth_getjroleauth
     */
    public String getCMD() {
        return "auth_getjroleauth";
    }

    /**
     * Looks up candidate roles for the department and post. It returns the id of the role with
     * exactly that department and post if one is listed, otherwise the first candidate, or -1 when
     * there are none.
     */
    private long getRoleId(long departmentId, long postId) throws Exception {
        List roles = null;
        Long[] departments = {departmentId};
        // When either side is the all-posts or all-departments ID, the DAO is queried directly
        // with a one-element department array. Otherwise getJRole supplies the candidates.
        if ((postId == CompanyRoleControl.getInstance().getPostAllID()) ||
                (departmentId == CompanyRoleControl.getInstance().getDepartmentAllID())) {
            roles = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(postId, departments);
        } else {
            roles = CompanyRoleControl.getInstance().getJRole(departmentId, postId);
        }
        if (roles == null || roles.isEmpty()) {
            // -1 is the not-found value that the caller tests with roleID < 0.
            return -1l;
        }
        // The first candidate is the fallback when no role matches both ids exactly.
        CompanyRole role = (CompanyRole) roles.get(0);
        for (Iterator itr = roles.iterator(); itr.hasNext(); ) {
            CompanyRole iterRole = (CompanyRole) itr.next();
            if ((iterRole.getDepartmentId() == departmentId) &&
                    (iterRole.getPostId() == postId)) {
                role = iterRole;
                break;
            }
        }
        return role.getId();
    }
}
