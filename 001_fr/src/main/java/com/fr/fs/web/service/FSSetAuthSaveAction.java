/*
 * Saves role privilege changes and replies with the plain text "success" or "error". The request
 * carries two JSON arrays, company roles and custom roles, which are handled in that order. For
 * each role, five add/remove pairs (modules, entries, templates, department-and-role, data
 * connections) are parsed into sets by the string2* helpers and passed to the matching control
 * singleton. Custom roles with IDs at or below -1000 go by role name through
 * TableDataCustomRoleDAO instead: each kind of privilege is written under a shared lock and then
 * re-read into CustomRoleCache.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthSaveAction extends ActionNoSessionCMD {
	
	public static String modules="modules";
	public static String reports="reports";
	public static String add="add";
	public static String remove="remove";
	/**
	 * Serializes the DAO writes in the five addSync methods, so two saves through this instance
	 * cannot interleave their table-data updates. The cache refreshes run after the lock is
	 * released.
	 */
	private final Object lock = new Object();
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userID)){
			throw new NoPrivilegeException();
		}
		
		// Both parameters must decode to JSON arrays. A decode or cast failure here leaves the
		// method before any response is written, unlike failures in the updates below.
		JSONArray companyRole=(JSONArray) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "companyRole"));
		JSONArray customRole=(JSONArray)BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "customRole"));
		
		PrintWriter writer=WebUtils.createPrintWriter(res);
		// Any exception from either step makes the reply "error". Updates already applied to
		// earlier roles stay in place, because nothing here undoes them.
		try {
			addCompanyRolePrivilege(companyRole);
			addCustomRolePrivilege(customRole);
		} catch (Exception e) {
			writer.print("error");
            writer.flush();
            writer.close();
            return;
		}
        writer.print("success");
        writer.flush();
        writer.close();
	}
	
	public String getCMD() {
		return "auth_save";
	}
	
	/**
	 * Each element names a departmentId, an optional postId and the five add/remove groups.
	 * getJSONObject and getString throw if a group or key is missing, which aborts the whole
	 * request.
	 */
	private void addCompanyRolePrivilege(JSONArray companyRole) throws Exception{
		int depLen = companyRole.length();
		for(int j=0; j<depLen; j++) {
			JSONObject jo = companyRole.getJSONObject(j);
			long depID = jo.getLong("departmentId");
			// When postId is absent, the role covers all posts.
			long postID = CompanyRoleControl.getInstance().getPostAllID();
			if (jo.has("postId")) {
				postID = (long)jo.getLong("postId");
			}
			
			JSONObject modulesJo = jo.getJSONObject("modules");
			Set addModuleSet = string2ModuleSet(modulesJo.getString(add));
			Set removeModuleSet = string2ModuleSet(modulesJo.getString(remove));
			
			JSONObject entriesJo = jo.getJSONObject("entries");
			Set addEntrieSet = string2EntrySet(entriesJo.getString(add));
			Set removeEntrieSet = string2EntrySet(entriesJo.getString(remove));
			
			JSONObject templatesJo = jo.getJSONObject("templates");
			Set addTemplateSet = string2TemplateSet(templatesJo.getString(add));
			Set removeTemplateSet = string2TemplateSet(templatesJo.getString(remove));
			
			JSONObject depandcrolesJo = jo.getJSONObject("depandcroles");
			Set addDepAndCRoleSet = string2Set(depandcrolesJo.getString(add));
			Set removeDepAndCRoleSet = string2Set(depandcrolesJo.getString(remove));
			
			JSONObject dataconnectionsJo = jo.getJSONObject("dataconnections");
			Set addDataConnectionSet = string2Set(dataconnectionsJo.getString(add));
			Set removeDataConnectionSet = string2Set(dataconnectionsJo.getString(remove));
			
			// getJRole may return more than the exact pair, so the loop keeps only the role whose
			// department and post both match.
			List allRoles = CompanyRoleControl.getInstance().getJRole(depID, postID);
			CompanyRole role = null;
			for(Iterator it = allRoles.iterator(); it.hasNext();) {
                CompanyRole tempRole = (CompanyRole)it.next();
                if(tempRole.getDepartmentId() == depID && tempRole.getPostId() == postID){
                    role = tempRole;
                    break;
                }
            }
			// A missing role is created only when it spans all departments or all posts. A missing
			// role for a specific department and post is skipped, and its changes are dropped.
			// Example: departmentId 5 with no postId uses the all-posts ID, so a new role with an
			// empty name is added.
			if(role == null) {
				if(!(depID == CompanyRoleControl.getInstance().getDepartmentAllID() 
						|| postID == CompanyRoleControl.getInstance().getPostAllID())) {
					continue;
				}
				role = new CompanyRole(postID, depID, "");
				CompanyRoleControl.getInstance().addCompanyRole(role);
			}
			if(role == null){
				return;
			}
            // The five updates run in sequence against the role's ID, each with the add and remove
            // sets parsed above.
            CompanyRoleControl.getInstance().updateEntryPrivileges(role.getId(), addEntrieSet, removeEntrieSet);
            CompanyRoleControl.getInstance().updateModulePrivileges(role.getId(), addModuleSet, removeModuleSet);
            CompanyRoleControl.getInstance().updateTemplatePrivileges(role.getId(), addTemplateSet, removeTemplateSet);
            CompanyRoleControl.getInstance().updateDepAndCRolePrivileges(role.getId(), addDepAndCRoleSet, removeDepAndCRoleSet);
            CompanyRoleControl.getInstance().updateDataConnectionPrivileges(role.getId(), addDataConnectionSet, removeDataConnectionSet);
		}
	}
	
	
	/**
	 * Each element carries roleId and the same five add/remove groups as a company role. All
	 * groups are parsed before roleId is read, so malformed input fails before any change is made
	 * to that role.
	 */
	private void addCustomRolePrivilege(JSONArray customRole) throws Exception{
		int roleLen = customRole.length();
		for(int k=0; k<roleLen; k++) {
			JSONObject jo = customRole.getJSONObject(k);
			JSONObject modulesJo = jo.getJSONObject("modules");
			Set addModuleSet = string2ModuleSet(modulesJo.getString(add));
			Set removeModuleSet = string2ModuleSet(modulesJo.getString(remove));
			
			JSONObject entriesJo = jo.getJSONObject("entries");
			Set addEntrieSet = string2EntrySet(entriesJo.getString(add));
			Set removeEntrieSet = string2EntrySet(entriesJo.getString(remove));
			
			JSONObject templatesJo = jo.getJSONObject("templates");
			Set addTemplateSet = string2TemplateSet(templatesJo.getString(add));
			Set removeTemplateSet = string2TemplateSet(templatesJo.getString(remove));
			
			JSONObject depandcroles = jo.getJSONObject("depandcroles");
			Set addDepAndCRoleSet = string2Set(depandcroles.getString(add));
			Set removeDepAndCRoleSet = string2Set(depandcroles.getString(remove));
			
			JSONObject dataconnections = jo.getJSONObject("dataconnections");
			Set addDataConnectionSet = string2Set(dataconnections.getString(add));
			Set removeDataConnectionSet = string2Set(dataconnections.getString(remove));
			
			long roleID = jo.getLong("roleId");
			// On this path the name comes from CustomRoleControl and each kind is written by its
			// own method. An exception partway leaves the kinds already written saved.
			if (roleID <= -1000) {
				// 按角色名同步到表数据并刷新缓存
				String rolename = CustomRoleControl.getInstance().getCustomRole(roleID).getRolename();
				addSyncCustomeRoleEntryPrivilege(rolename, addEntrieSet, removeEntrieSet);
				addSyncCustomRoleModulePrivilege(rolename, addModuleSet, removeModuleSet);
				addSyncCustomRoleTemplatePrivilege(rolename, addTemplateSet, removeTemplateSet);
				addSyncCustomRoleDepAndCRolePrivilge(rolename, addDepAndCRoleSet, removeDepAndCRoleSet);
				addSyncCustomRoleDataConnectionPrivilege(rolename, addDataConnectionSet, removeDataConnectionSet);
			} else {
				// Other IDs update through CustomRoleControl, using the ID of the role object it
				// returns.
				CustomRole role = CustomRoleControl.getInstance().getCustomRole(roleID);
				CustomRoleControl.getInstance().updateEntryPrivileges(role.getId(), addEntrieSet, removeEntrieSet);
				CustomRoleControl.getInstance().updateModulePrivileges(role.getId(), addModuleSet, removeModuleSet);
				CustomRoleControl.getInstance().updateTemplatePrivileges(role.getId(), addTemplateSet, removeTemplateSet);
				CustomRoleControl.getInstance().updateDepAndCRolePrivileges(role.getId(), addDepAndCRoleSet, removeDepAndCRoleSet);
				CustomRoleControl.getInstance().updateDataConnectionPrivileges(role.getId(), addDataConnectionSet, removeDataConnectionSet);
			}
		}
	}

	/**
	 * addSyncCustomRoleTemplatePrivilege
	 *
	 * @param roleName String
	 * @param addSet Set
	 * @param removeSet Set
	 * @throws Exception
	 */
	private void addSyncCustomRoleTemplatePrivilege(String roleName, Set addSet, Set removeSet) throws Exception {
		// An empty role name skips both the write and the cache refresh.
		if (StringUtils.isEmpty(roleName)) {
			return;
		}
		
		synchronized (lock) {
			// Null sets become empty lists, so the DAO always receives two lists.
			List addList = new ArrayList();
			if (addSet != null)
				addList.addAll(addSet);
			
			List removeList = new ArrayList();
			if (removeSet != null)
				removeList.addAll(removeSet);
			TableDataCustomRoleDAO.getInstance().updateTemplatePrivileges(roleName, addList, removeList);
		}
		
		try {
			// The cache is loaded from what the DAO returns after the write, not from the posted
			// sets.
			CustomRoleCache.refreshTemplatePrivileges(roleName, TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(roleName));
		} catch (Exception e) {
			// 刷新失败时重建缓存
			CustomRoleCache.reInitCache();
		}
	} 
	
	/**
	 * Same steps as the template method, but for department-and-role privileges: skip on an empty
	 * name, copy the sets to lists and write them under the lock, then reload this role's entries
	 * into CustomRoleCache.
	 */
	private void addSyncCustomRoleDepAndCRolePrivilge(String roleName, Set addSet, Set removeSet) throws Exception {
		if (StringUtils.isEmpty(roleName)) {
			return;
		}
		synchronized (lock) {
			List addList = new ArrayList();
			if (addSet != null)
				addList.addAll(addSet);
			
			List removeList = new ArrayList();
			if (removeSet != null)
				removeList.addAll(removeSet);
			TableDataCustomRoleDAO.getInstance().updateDepAndCrolePrivilege(roleName, addList, removeList);
		}
		
		try {
			CustomRoleCache.refreshDepAndCRolePrivileges(roleName, TableDataCustomRoleDAO.getInstance().getDepAndCrolePrivileges(roleName));
		} catch (Exception e) {
			// 刷新失败时重建缓存
			CustomRoleCache.reInitCache();
		}
	}


	/**
	 * Same steps as the template method for data-connection privileges, written and then reloaded
	 * by role name.
	 */
	private void addSyncCustomRoleDataConnectionPrivilege(String roleName, Set addSet, Set removeSet) throws Exception {
		if (StringUtils.isEmpty(roleName)) {
			return;
		}
		
		synchronized (lock) {
			List addList = new ArrayList();
			if (addSet != null)
				addList.addAll(addSet);
			
			List removeList = new ArrayList();
			if (removeSet != null)
				removeList.addAll(removeSet);
			TableDataCustomRoleDAO.getInstance().updateDataConnectionPrivileges(roleName, addList, removeList);
		}
		
		try {
			CustomRoleCache.refreshDataConnectionPrivileges(roleName, TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(roleName));
		} catch (Exception e) {
			// 刷新失败时重建缓存
			CustomRoleCache.reInitCache();
		}
	}


	/**
	 * Same steps as the template method for module privileges, written and then reloaded by role
	 * name.
	 */
	private void addSyncCustomRoleModulePrivilege(String roleName, Set addSet, Set removeSet) throws Exception {
		if (StringUtils.isEmpty(roleName)) {
			return;
		}
		
		synchronized (lock) {
			List addList = new ArrayList();
			if (addSet != null)
				addList.addAll(addSet);
			
			List removeList = new ArrayList();
			if (removeSet != null)
				removeList.addAll(removeSet);
			TableDataCustomRoleDAO.getInstance().updateModulePrivileges(roleName, addList, removeList);
		}
		
		try {
			CustomRoleCache.refreshModulePrivileges(roleName, TableDataCustomRoleDAO.getInstance().getModulePrivileges(roleName));
		} catch (Exception e) {
			// 刷新失败时重建缓存
			CustomRoleCache.reInitCache();
		}
	}
	
	/**
	 * Same steps as the template method for entry privileges, written and then reloaded by role
	 * name.
	 */
	private void addSyncCustomeRoleEntryPrivilege(String roleName, Set addSet, Set removeSet) throws Exception {
		if (StringUtils.isEmpty(roleName)) {
			return;
		}
		
		synchronized (lock) {
			List addList = new ArrayList();
			if (addSet != null)
				addList.addAll(addSet);
			
			List removeList = new ArrayList();
			if (removeSet != null)
				removeList.addAll(removeSet);
			
			TableDataCustomRoleDAO.getInstance().updateEntryPrivileges(roleName, addList, removeList);
		}
		
		try {
			CustomRoleCache.refreshEntryPrivileges(roleName, TableDataCustomRoleDAO.getInstance().getEntryPrivileges(roleName));
		} catch (Exception e) {
			// 刷新失败时重建缓存
			CustomRoleCache.reInitCache();
		}
	}

	/**
	 * Removes every double quote, drops the first and last characters, and splits on commas.
	 * Example: ["a","b"] becomes [a,b], then a,b, then {"a","b"}. Null input, or a string of at
	 * most two characters after quote removal and trimming, gives an empty array. Pieces are not
	 * trimmed, so [a, b] yields "a" and " b".
	 */
	private static String[] dealWithStringArray(String s){
		if(s==null) {
			return new String[0];
		}
		s=s.replaceAll("\"", "");
		if(s.trim().length()<=2){
			return new String[0];
		}
		return s.substring(1, s.length()-1).split(",");
	}

	/**
	 * First tries a JSON array of objects with type and id, where view defaults to 1 and design
	 * and edit default to 0. Any failure, including non-JSON text, falls back to the plain list
	 * form decoded by dealWithEntryInfo.
	 */
	private static Set string2EntrySet(String s) throws JSONException {
		Set set = new HashSet();
		try {
			JSONArray jsona = (JSONArray)BaseUtils.jsonDecode(s);
			int len = jsona.length();
			for(int i=0; i<len; i++){
				JSONObject jo = jsona.getJSONObject(i);
				int type = jo.getInt("type");
				long id = jo.getLong("id");
				long view = 1;
				if(jo.has("view")) {
					view = jo.getLong("view");
				}
				long design = 0;
				if(jo.has("design")) {
					design = jo.getLong("design");
				}
				long edit = 0;
				if(jo.has("edit")) {
					edit = jo.getLong("edit");
				}
				set.add(EntryTypeAndID.getInstance(type, id, view, design, edit));
			}
			return set;
			
		} catch (Exception e) {
			// 非JSON格式时按字符串数组解析
			if(s.length()==2){
				return new HashSet();
			}
			String str[] = dealWithStringArray(s);
			for(int i=0, len = str.length; i<len; i++){
				String aa=str[i];
				if(Pattern.compile("^\".+\"$").matcher(aa).find()){
					str[i]=aa.substring(1, aa.length()-1);
				}
			}
			return dealWithEntryInfo(str);
		}
	}
	
	/**
	 * Expects a JSON array of objects with id and optional view and design, both defaulting to 0.
	 * Unlike string2EntrySet there is no fallback, so malformed text throws.
	 */
	private static Set string2ModuleSet(String s) throws JSONException{
		Set results = new HashSet();
		JSONArray jsona = (JSONArray)BaseUtils.jsonDecode(s);
		int len = jsona.length();
		for(int i=0; i<len; i++){
			JSONObject jo = jsona.getJSONObject(i);
			long id = jo.getLong("id");
			long view = 0;
			if(jo.has("view")) {
				view = jo.getLong("view");
			}
			long design = 0;
			if(jo.has("design")) {
				design = jo.getLong("design");
			}
			results.add(new RoleModulePrivilege(id, view, design));
		}
		return results;
	}
	
	/**
	 * Each object must have a path. page, write and design default to 0; for example
	 * {"path":"r/x","page":1} gives page 1, write 0 and design 0.
	 */
	private static Set string2TemplateSet(String s) throws JSONException {
		Set results = new HashSet();
		JSONArray jsona = (JSONArray)BaseUtils.jsonDecode(s);
		int len = jsona.length();
		for(int i=0; i<len; i++){
			JSONObject jo = jsona.getJSONObject(i);
			String path = jo.getString("path");
			long page = 0;
			if(jo.has("page")) {
				page = jo.getLong("page");
			}
			long write = 0;
			if(jo.has("write")) {
				write = jo.getLong("write");
			}
			long design = 0;
			if(jo.has("design")) {
				design = jo.getLong("design");
			}
			results.add(new RoleTemplatePrivilege(path, page, write, design));
		}
		return results;
	}
	
	/**
	 * Used for department-and-role and data-connection values, which stay strings. Null or a
	 * two-character input such as [] gives an empty set, and duplicate values collapse.
	 */
	private static Set string2Set(String s){
		if(s == null || s.length()==2){
			return new HashSet();
		} 	
		String str[] = dealWithStringArray(s);
		Set set=new HashSet();
		for(int i=0,len=str.length;i<len;i++){
			set.add(str[i]);
		}
		return set;
	}

	/**
	 * The first character of each item is the entry type digit and the rest is the ID, so "312"
	 * gives type 3 and ID 12. An empty or non-numeric item throws StringIndexOutOfBoundsException
	 * or NumberFormatException.
	 */
	private static Set dealWithEntryInfo(String[] str){
		if(str==null){
			return null;
		}
		Set set=new HashSet();
		for(int i=0;i<str.length;i++){
			set.add(EntryTypeAndID.getInstance(Integer.parseInt(str[i].substring(0, 1)),Long.parseLong(str[i].substring(1))));
		}
		return set;
	}
}
