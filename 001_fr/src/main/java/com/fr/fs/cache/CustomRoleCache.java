/*
 * Keeps an in-memory map from custom-role id to a RoleCacheInfo that holds the role's name and its
 * entry, ES, module, department-and-role, template, data-connection and plate privileges, read
 * from the custom-role DAO. containCache, getSRoleName and every getAll* reader first call
 * initCache, which loads all roles only while the map is empty and clears it again if loading
 * fails; the readers ignore that failure. Each getAll* reader copies the chosen set into a new
 * list while holding the RoleCacheInfo's monitor. Single-role insert and removal use per-id locks
 * from IDLockCreator, bulk init, reinit and clear hold the map's monitor, and the refresh and
 * contain methods, several with overloads keyed by role name, pass the map to RoleCacheUtils.
 */
package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.json.JSONException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * 自定义角色缓存
 * 
 */
public class CustomRoleCache {

	
	 //id->impl
    private static Map roleMap = new Hashtable(128);

    //角色锁
    private static final IDLockCreator SROLE_ID_LOCK_CREATOR = new IDLockCreator();

    /**
     * 是否包含角色的缓存
     *
     * @param key 角色的ID。
     * @return 存在则返回true。
     */
    public static boolean containCache(long key) {
    	
        // A load failure is ignored, so the answer comes from whatever the map holds afterwards,
        // e.g. false for any id once a failed load has cleared it.
        try{
            initCache();
        } catch(Exception e) {
        }
        return roleMap.containsKey(new Long(key));
    }

    public static void initCache() throws Exception{
        // Holding the map's monitor makes the empty check and the load one step, and because
        // Hashtable methods lock the same monitor, other threads' lookups wait until loading
        // finishes.
        synchronized (roleMap) {
			// 判空初始化
        	if(roleMap.isEmpty()){
        		try{
        	        // If findAll returns null or only null roles, the map stays empty and the next
        	        // initCache call queries the DAO again.
        	        List roleList = FSConfig.getInstance().getControl().getCustomRoleDAO().findAll();
        	        
        	        if (roleList != null) {
        	            int roleSize = roleList.size();
        	            for (int i = 0; i < roleSize; i++) {
        	                cache((CustomRole)roleList.get(i));
        	            }
        	        }
        	        
        		} catch (Exception e) {
        			
        	    	// Clearing discards a partly filled map so the next caller reloads everything
        	    	// instead of treating it as loaded.
        	    	roleMap.clear();
        	    	throw e;
        	    	
        		}
            }
            
        }
    }
   
    /**
     * Only null roles are skipped; unlike CompanyRoleCache.cache, any id, negative included, is
     * stored. Called from initCache while the map's monitor is held.
     */
    private static void cache(CustomRole sRole) throws Exception{
        if (sRole == null)
            return;
        RoleCacheInfo cri = createSRoleCacheInfo(sRole);
        Long id = new Long(sRole.getId());
        
        roleMap.put(id, cri);
    }
    
    /**
     * Registers a role with only its name set and empty privilege sets, without querying the DAO;
     * an already cached id is left as it is.
     */
    public static void cacheNew(CustomRole sRole) throws Exception {
    	if (sRole == null)
            return;
    	
    	Object lock = SROLE_ID_LOCK_CREATOR.getIDLock(sRole.getId());
    	
    	try{
    		
    		synchronized (lock) {
    			
    			Long id = new Long(sRole.getId());
    			// An existing entry is kept untouched, so a changed name is not picked up here;
    			// refreshCustomRoleName updates names.
    			if(roleMap.containsKey(id)) return;
    			
    			RoleCacheInfo cri = new RoleCacheInfo();
    			cri.name = sRole.getRolename();
    			
    			roleMap.put(id, cri);
    		}
    		
    	}finally {
    		
    		// The per-id lock is released in finally so it is given back even when the put or the
    		// role's getters throw.
    		SROLE_ID_LOCK_CREATOR.releaseIDLock();
    	}
    }
    
    /**
     * Returns the cached role name, or null when the id is not cached, including after a failed
     * load.
     */
    public static String getSRoleName(long id) {
    	
    	try{
			initCache();
    	} catch(Exception e) {
    	}
    	
    	RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(new Long(id));
        if (cri != null) {
            // The name is read under the RoleCacheInfo's monitor, the same monitor
            // refreshCustomRoleName holds when it writes the name.
            synchronized (cri) {
            	return cri.name;
            }            
        }
        
        return null;
    	
    }
    
    /**
     * Same per-kind DAO loading as in CompanyRoleCache, plus the role name. Each non-null set is
     * copied into the matching set of a new RoleCacheInfo, a null set leaves that kind empty, and
     * any DAO exception reaches initCache, which clears the map.
     */
    private static RoleCacheInfo createSRoleCacheInfo(CustomRole sRole) throws Exception{
    	
        RoleCacheInfo cri = new RoleCacheInfo();
        cri.name = sRole.getRolename();
        
        // 权限Entry
        Set etps = FSConfig.getInstance().getControl().getCustomRoleDAO().getEntryPrivileges(sRole.getId());
        if (etps != null) {
            Iterator etpIte = etps.iterator();
            while (etpIte.hasNext()) {
            	RoleEntryPrivilege entryPrivilege = (RoleEntryPrivilege)etpIte.next();
            	// Entry privileges keep type, entry id and the view, authorized and edit values;
            	// the ES privileges below keep only type and entry id.
            	cri.entryPrivilegeSet.add(EntryTypeAndID.getInstance(entryPrivilege.getType(), 
            			entryPrivilege.getEntryid(), entryPrivilege.getView(), 
            			entryPrivilege.getAuthorized(), entryPrivilege.getEdit()));
            }
        }
        
        // 权限ES
        Set esps = FSConfig.getInstance().getControl().getCustomRoleDAO().getESPrivileges(sRole.getId());
        if (esps != null) {
            Iterator espIte = esps.iterator();
            while (espIte.hasNext()) {
            	RoleESPrivilege entryPrivilege = (RoleESPrivilege)espIte.next();
            	cri.ESPrivilegeSet.add(EntryTypeAndID.getInstance(entryPrivilege.getType(), entryPrivilege.getEntryid()));
            }
        }
        
        // 权限Module
        Set mps = FSConfig.getInstance().getControl().getCustomRoleDAO().getModulePrivileges(sRole.getId());
        if (mps != null) {
        	for(Iterator it = mps.iterator(); it.hasNext();){
        		RoleModulePrivilege p = (RoleModulePrivilege)it.next();
        		cri.moduleSet.add(p);
        	}
        }
        
        // 权限部门类角色
        Set dps = FSConfig.getInstance().getControl().getCustomRoleDAO().getDepAndCrolePrivileges(sRole.getId());
        if (dps != null) {
        	for(Iterator it = dps.iterator();it.hasNext();){
        		RoleDepAndCRolePrivilege drp = (RoleDepAndCRolePrivilege)it.next();
        		cri.depandcrolePrivilegeSet.add(drp);;
        	}
        }
        
        // 权限模板
        Set tps = FSConfig.getInstance().getControl().getCustomRoleDAO().getTemplatePrivileges(sRole.getId());
        if (tps != null){
        	for(Iterator it = tps.iterator();it.hasNext();){
        		RoleTemplatePrivilege tp = (RoleTemplatePrivilege)it.next();
        		cri.templateSet.add(tp);
        	}
        }
        
        // 权限数据连接
        Set dcps = FSConfig.getInstance().getControl().getCustomRoleDAO().getDataConnectionPrivileges(sRole.getId());
        if (dcps != null) {
        	for(Iterator it = dcps.iterator(); it.hasNext(); ){
        		RoleDataConnectionPrivilege p = (RoleDataConnectionPrivilege)it.next();
        		cri.dataConnectionSet.add(p);
        	}
        }
        
        //插件权限
        cri.addPrivileges4Plates(sRole.getId(), false);
        
        // Plate privileges were added by RoleCacheInfo itself, with false passed for custom roles
        // where CompanyRoleCache passes true.
        return cri;
    }
    
    /**
     * Clear and reload run under one hold of the map's monitor, so no other thread sees the empty
     * map in between; initCache's nested synchronized on the same map is reentrant.
     */
    public static void reInitCache() throws Exception{
    	synchronized (roleMap) {
			roleMap.clear();
			initCache();
        }
    }
    
    /**
     * After clearing, the next reader that calls initCache finds the map empty and reloads every
     * role from the DAO.
     */
    public static void clearCache(){
    	synchronized (roleMap) {
			roleMap.clear();
        }
    }
    
    /**
     * Unlike CompanyRoleCache.removeCache there is no check on negative ids; the per-id lock is
     * paired with releaseIDLock in finally.
     */
    public static void removeCache(long customRoleId){
    	
    	Object lock = SROLE_ID_LOCK_CREATOR.getIDLock(customRoleId);
    	
    	try{
    		
    		synchronized (lock) {
    			
    			Long id = new Long(customRoleId);
    			roleMap.remove(id);
    		}
    		
    	}finally {
    		
    		SROLE_ID_LOCK_CREATOR.releaseIDLock();
    		
    	}
    }
    
    /**
     * With flag true the result holds fresh EntryTypeAndID copies; with flag false it holds type
     * and id joined as text, e.g. type 3 and id 12 give "312". An unknown role gives an empty
     * list.
     */
    public static List getAllEntryPrivileges(long roleID, boolean flag){
        try{
     		initCache();
	    }catch(Exception e){
	    	
	    }
	    
        RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(new Long(roleID));
        
        List entryList = new ArrayList();
        
        if (cri != null) {
            synchronized (cri) {
            	
                Iterator entryIte = cri.entryPrivilegeSet.iterator();
                while (entryIte.hasNext()) {
                	
                	EntryTypeAndID eid = (EntryTypeAndID)entryIte.next();
                	
                    if (flag) {
                        entryList.add(EntryTypeAndID.getInstance(eid.getType(), eid.getId(), 
                        		eid.getView(), eid.getAuthorized(), eid.getEdit()));
                    } else {
						// The leading "" makes both + operators concatenate strings instead of
						// adding numbers.
						entryList.add("" + eid.getType() + eid.getId());
                    }
                }
                
            }
        }
        
        return entryList;
    }
    
    /**
     * Returns only the names of the role's data-connection privileges, copied under the
     * RoleCacheInfo's monitor.
     */
    public static List getAllDataConnectionPrivileges(long roleID){
    	
    	try{
     		initCache();
	    }catch(Exception e){
	    	
	    }
    	
    	// The long argument autoboxes to a Long equal to the stored keys, matching the new
    	// Long(...) lookups in other methods.
    	RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(roleID);
    	List dataConnections = new ArrayList();
    	
    	if(cri != null){
    		synchronized(cri){
    			for(Iterator it = cri.dataConnectionSet.iterator(); it.hasNext(); ){
    				RoleDataConnectionPrivilege p = (RoleDataConnectionPrivilege)it.next();
    				dataConnections.add(p.getName());
    			}
    			
    		}
    	}
    	
    	return dataConnections;
    }
    
    /**
     * The list holds the cached RoleTemplatePrivilege objects themselves, not copies.
     */
    public static List getAllTemplatePrivileges(long roleID){
    	
    	try{
     		initCache();
	    }catch(Exception e){
	    }
    	
    	RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(roleID);
    	List templateIds = new ArrayList();
    	
    	if (cri != null) {
            synchronized (cri) {
            	for(Iterator it = cri.templateSet.iterator();it.hasNext(); ){
            		RoleTemplatePrivilege rtp = (RoleTemplatePrivilege)it.next();
            		templateIds.add(rtp);
            	}
            }
    	}
    	
    	return templateIds;
    }
    
    /**
     * flag true returns the privilege objects; flag false returns type concatenated with the
     * department-or-role id as one string. Unknown roles give an empty list.
     */
    public static List getAllDepAndCRolePrivileges(long roleID, boolean flag) throws JSONException{
    	try{
     		initCache();
	    }catch(Exception e){
	    }
    	
    	RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(new Long(roleID));
        List dlist = new ArrayList();
        if(cri!=null){
            synchronized(cri){
                Iterator rdp = cri.depandcrolePrivilegeSet.iterator();
                while(rdp.hasNext()){
                    RoleDepAndCRolePrivilege rdID = (RoleDepAndCRolePrivilege)rdp.next();
                    if(flag)
                        dlist.add(rdID);
                    else
                        dlist.add("" + rdID.getType() + rdID.getDeporcroleid());
                }
            }
        }
        return dlist;
   }
    
    /**
     * ES privileges keep only type and id; unlike CompanyRoleCache, an unknown role yields an
     * empty list rather than null.
     */
    public static List getAllESPrivileges(long roleID, boolean flag){
    	
    	try{
     		initCache();
	    }catch(Exception e){
	    	
	    }
	    
        RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(new Long(roleID));
        List esList = new ArrayList();
        
        if (cri != null) {
            synchronized (cri) {
            	
                for (Iterator dataIte = cri.ESPrivilegeSet.iterator(); dataIte.hasNext(); ) {
                	EntryTypeAndID eid = (EntryTypeAndID)dataIte.next();
                	
                	if (flag) {
                        esList.add(EntryTypeAndID.getInstance(eid.getType(), eid.getId()));
                    } else {
                        esList.add("" + eid.getType() + eid.getId());
                    }
                }
                
            }            
        }
        
		return esList;
    }
    
    /**
     * The list holds the cached RoleModulePrivilege objects themselves; it is empty for an unknown
     * role.
     */
    public static List getAllModulePrivileges(long roleID){
    	
    	try{
     		initCache();
	    }catch(Exception e){
	    	
	    }
    	
    	RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(new Long(roleID));
    	List moduleIds = new ArrayList();
    	
    	if (cri != null) {
            synchronized (cri) {
            	for(Iterator it = cri.moduleSet.iterator(); it.hasNext(); ){
            		RoleModulePrivilege p = (RoleModulePrivilege)it.next();
            		moduleIds.add(p);
            	}
            }
    	}
    	
    	return moduleIds;
    }
    
    /**
     * Returns a copy of the set RoleCacheInfo keeps under plateName; null when the role has no set
     * for that plate name, but an empty list when the role itself is not cached.
     */
    public static List getAllPrivilegesWithPlateName(long key , String plateName){
    	
    	try{
     		initCache();
	    }catch(Exception e){
	    	
	    }
    	
        RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(new Long(key));
        if (cri != null) {
	        synchronized (cri) {
	        	List plate = new ArrayList();
	            Set pts = cri.getPlatePrivilege(plateName);
	            
	            if(pts == null) return null;
	            
	    	    for(Iterator it = pts.iterator(); it.hasNext(); ){
	    		
	    	    	plate.add(it.next());
	    	    }
	    	    
	    	    return plate;
            }
        }
        
        return new ArrayList();
    }    
    
    /**
     * Changes the name of a role only if it is already cached; an unknown id is ignored, and
     * initCache is not called first.
     */
    public static void refreshCustomRoleName(long roleId, String name){
    	
    	RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(new Long(roleId));
    	
    	if(cri != null){
    		synchronized(cri){
    			cri.name = name;
    		}
    	}
    }
    
    /**
     * The id-keyed refresh methods pass the map and role id to RoleCacheUtils without calling
     * initCache.
     */
    public static void refreshModulePrivileges(long roleId, Set modules){
    	RoleCacheUtils.refreshModulePrivileges(roleMap, roleId, modules);
    }
    
    /**
     * The name-keyed overloads give RoleCacheUtils the role name instead of its id; how the name
     * is matched to a cached entry is decided there.
     */
    public static void refreshModulePrivileges(String roleName, Set modules){
    	RoleCacheUtils.refreshModulePrivileges(roleMap, roleName, modules);
    }
    
    /**
     * 刷新自定义角色的插件权限
     */
    public static void refreshPrivilegesWithPlateName(long roleId, Set plate, String plateName){
    	RoleCacheUtils.refreshPlatePrivileges(roleMap, roleId, plate, plateName);
    }
    
    /**
     * 刷新自定义角色
     */
    public static void refreshEntryPrivileges(long roleId, Set entrys){
    	RoleCacheUtils.refreshEntryPrivileges(roleMap, roleId, entrys);
    }
    
    public static void refreshEntryPrivileges(String roleName, Set entrys){
    	RoleCacheUtils.refreshEntryPrivileges(roleMap, roleName, entrys);
    }
    
    public static void refreshTemplatePrivileges(long roleId, Set templates){
    	RoleCacheUtils.refreshTemplatePrivileges(roleMap, roleId, templates);
    }

    public static void refreshTemplatePrivileges(String roleName, Set templates){
    	RoleCacheUtils.refreshTemplatePrivileges(roleMap, roleName, templates);
    }
    
    public static void refreshDepAndCRolePrivileges(long roleId, Set deps){
    	RoleCacheUtils.refreshDepAndCRolePrivileges(roleMap, roleId, deps);
    }
    
    public static void refreshDepAndCRolePrivileges(String roleName, Set deps){
    	RoleCacheUtils.refreshDepAndCRolePrivileges(roleMap, roleName, deps);
    }
    
    
    public static void refreshDataConnectionPrivileges(long roleId, Set dcps){
    	RoleCacheUtils.refreshDataConnectionPrivileges(roleMap, roleId, dcps);
    }
    
    public static void refreshDataConnectionPrivileges(String roleName, Set dcps){
    	RoleCacheUtils.refreshDataConnectionPrivileges(roleMap, roleName, dcps);
    }
    
    
    public static void refreshESPrivileges(long roleId, Set entrys){
    	RoleCacheUtils.refreshESPrivileges(roleMap, roleId, entrys);
    }

    /**
     * These checks pass the map to RoleCacheUtils without calling initCache and, unlike
     * CompanyRoleCache.containModulePrivilege, without an early answer for an empty map.
     */
    public static boolean containModulePrivilege(long roleId, long moduleId){
    	return RoleCacheUtils.containModulePrivilege(roleMap, roleId, moduleId);
    }
    
    public static boolean containPlatePrivilege(long roleId, long moduleId, String plateName){
    	return RoleCacheUtils.containPlatePrivilege(roleMap, roleId, moduleId, plateName);
    }
    
    public static boolean containEntryPrivilege(long roleId, int type, long entryId){
    	return RoleCacheUtils.containEntryPrivilege(roleMap, roleId, type, entryId);
    }
    
    /**
     * This overload names a single entry by type and id, plus a user id, instead of passing a set.
     */
    public static void refreshEntryPrivileges(long roleId, int type, long entryId, long userId) {
    	RoleCacheUtils.refreshEntryPrivileges(roleMap, roleId, type, entryId, userId);
    	
    }
}
