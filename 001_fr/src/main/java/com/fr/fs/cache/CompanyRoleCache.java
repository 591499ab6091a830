/*
 * Keeps an in-memory map from company-role id to a RoleCacheInfo holding that role's entry, ES,
 * module, department-and-role, template, data-connection and plate privileges, all read from the
 * company-role DAO. The map is filled lazily: containCache, cacheNew and the getAll* readers first
 * call initCache, which loads every role only while the map is empty and throws away a partial
 * load on failure. The readers swallow that failure and answer from whatever the map then holds,
 * returning new lists rather than the cached sets. Single-role insert and removal serialize on a
 * per-id lock from IDLockCreator, while bulk init, reinit and clear hold the map's own monitor.
 * The contain and refresh methods pass the map to RoleCacheUtils.
 */
package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * 角色信息缓存
 *
 */
public class CompanyRoleCache {
	
	/**
	 * Keyed by role id as a Long. Hashtable methods synchronize on the table itself, so while a
	 * thread holds synchronized(roleMap) in initCache, reinitCache or clearCache, other threads'
	 * get, put and containsKey calls wait until it leaves.
	 */
	private static Map roleMap = new Hashtable(128);
	
	/**
	 * Hands out the per-role-id lock objects for cacheNew and removeCache; each getIDLock call
	 * here is paired with releaseIDLock in a finally block.
	 */
	private static final IDLockCreator JROLE_ID_LOCK_CREATOR = new IDLockCreator();
	
    /**
     * 是否包含该ID的roleID缓存。
     *
     * @param roleID 角色的ID。
     * @return 是否存在该缓存。存在则返回true。
     */
	public static boolean containCache(long roleID){
		// A load failure is ignored, so containsKey answers from the map as it stands, e.g. false
		// for every id if the load failed and initCache cleared the map.
		try{
     		initCache();
	    }catch(Exception e){
	    	
	    }
		return roleMap.containsKey(roleID);
	}
	
	/**
     * 初始化缓存，判空初始化。
     *
     * @throws Exception 错误时抛出。
     */
	public static void initCache() throws Exception{
	
		// Holding the map's monitor makes the empty check and the bulk load one step: a second
		// caller waits, then finds the map non-empty and skips the load.
		synchronized (roleMap) {
		
	    	// Emptiness is the only "not loaded" marker, so if findAll yields no cacheable role
	    	// the map stays empty and every later call queries the DAO again.
	    	if(roleMap.isEmpty()){
	    		try{
				    List cPrivileges = FSConfig.getInstance().getControl().getCompanyRoleDAO().findAll();
				    
				    if (cPrivileges != null) {
				        int cPrivilegeSize = cPrivileges.size();
				        for (int i = 0; i < cPrivilegeSize; i++) {
				            // cache skips null roles and negative ids, so those never reach the
				            // map.
				            cache((CompanyRole)cPrivileges.get(i));
				        }
				    }
				    
	    		}catch(Exception e){
	    			// Clearing undoes a partial load so that the next call reloads from the start
	    			// instead of treating a half-filled map as complete.
	    			roleMap.clear();
	    			throw e;
	    		}
	        }
		}
		
	}
	
	/**
     * 重新初始化公司帐号类角色信息缓存
     *
     * @throws Exception 抛出的异常
     */
	public static void reinitCache() throws Exception{
		// The clear and the reload happen under one monitor hold, so other threads never see the
		// empty map in between; the monitor is reentrant, so initCache's own synchronized(roleMap)
		// does not block here.
		synchronized (roleMap) {
			roleMap.clear();
			initCache();
		}
	}
	
	/**
     * 清除公司帐号角色的缓存。
     *
     * @throws Exception 抛出的异常
     */
	public static void clearCache() throws Exception{
		synchronized (roleMap) {
			roleMap.clear();
		}
	}
	
	/**
	 * Builds the full privilege snapshot for one role and stores it under its id; it is only
	 * called from initCache, which already holds the map's monitor.
	 */
	private static void cache(CompanyRole cRole) throws Exception{
		if(cRole == null || cRole.getId() < 0)
			return;
        RoleCacheInfo cri = createCompanyRoleCacheInfo(cRole);
        Long id = new Long(cRole.getId());
        
        roleMap.put(id, cri);
	}
	
	/**
	 * Registers a role without querying the DAO: the new RoleCacheInfo has empty privilege sets.
	 * An id that is already cached keeps its existing entry.
	 */
	public static void cacheNew(CompanyRole cRole) throws Exception{
		if(cRole == null || cRole.getId() < 0)
			return;
		
		// initCache must run first, because a single entry put into an empty map would make it
		// non-empty and initCache would then skip loading every other role.
		initCache();
		
		Object lock = JROLE_ID_LOCK_CREATOR.getIDLock(cRole.getId());
		
		try{
			
			synchronized (lock) {
				Long id = new Long(cRole.getId());
				// The check and the put both happen under the per-id lock, so two concurrent
				// cacheNew calls for the same id store a single entry.
				if(roleMap.containsKey(id)) return;
				
				RoleCacheInfo cri = new RoleCacheInfo();
				roleMap.put(id, cri);
			}
			
		}finally{
			
			JROLE_ID_LOCK_CREATOR.releaseIDLock();
			
		}
	}
    
    /**
     * Queries the DAO once per privilege kind for this role id and copies each non-null set into
     * the matching set of a new RoleCacheInfo; a null set leaves that kind empty. Any DAO
     * exception reaches initCache, which then clears the map.
     */
    private static RoleCacheInfo createCompanyRoleCacheInfo(CompanyRole companyRole) throws Exception{
    	
        RoleCacheInfo cri = new RoleCacheInfo();
        
        // 权限Entry
        Set etps = FSConfig.getInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(companyRole.getId());
        if (etps != null) {
            Iterator etpIte = etps.iterator();
            while (etpIte.hasNext()) {
            	RoleEntryPrivilege entryPrivilege = (RoleEntryPrivilege)etpIte.next();
                // Entry privileges keep the type, entry id and view, authorized and edit values,
                // whereas the ES privileges below keep only type and entry id.
                cri.entryPrivilegeSet.add(EntryTypeAndID.getInstance(entryPrivilege.getType(), 
                		entryPrivilege.getEntryid(), entryPrivilege.getView(), 
                		entryPrivilege.getAuthorized(), entryPrivilege.getEdit()));
            }
        }
        
        // 权限ES
        Set esps = FSConfig.getInstance().getControl().getCompanyRoleDAO().getESPrivileges(companyRole.getId());
        if (esps != null) {
            Iterator espIte = esps.iterator();
            while (espIte.hasNext()) {
            	RoleESPrivilege entryPrivilege = (RoleESPrivilege)espIte.next();
                cri.ESPrivilegeSet.add(EntryTypeAndID.getInstance(entryPrivilege.getType(), 
                		entryPrivilege.getEntryid()));
            }
        }
        
        // 权限Module
        Set mps = FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(companyRole.getId());
        if (mps != null) {
        	for(Iterator it = mps.iterator(); it.hasNext();){
        		RoleModulePrivilege p = (RoleModulePrivilege)it.next();
        		cri.moduleSet.add(p);
        	}
        }
        
        // 权限部门类角色
        Set dps = FSConfig.getInstance().getControl().getCompanyRoleDAO().getDepAndCrolePrivileges(companyRole.getId());
        if (dps != null) {
        	for(Iterator it = dps.iterator();it.hasNext();){
        		RoleDepAndCRolePrivilege drp = (RoleDepAndCRolePrivilege)it.next();
        		cri.depandcrolePrivilegeSet.add(drp);;
        	}
        }
        
        // 权限模板
        Set tps = FSConfig.getInstance().getControl().getCompanyRoleDAO().getTemplatePrivileges(companyRole.getId());
        if (tps != null){
        	for(Iterator it = tps.iterator();it.hasNext();){
        		RoleTemplatePrivilege tp = (RoleTemplatePrivilege)it.next();
        		cri.templateSet.add(tp);
        	}
        }
        
        // 权限数据连接
        Set dcps = FSConfig.getInstance().getControl().getCompanyRoleDAO().getDataConnectionPrivileges(companyRole.getId());
        if (dcps != null) {
        	for(Iterator it = dcps.iterator(); it.hasNext(); ){
        		RoleDataConnectionPrivilege p = (RoleDataConnectionPrivilege)it.next();
        		cri.dataConnectionSet.add(p);
        	}
        }
        
        //插件权限
        cri.addPrivileges4Plates(companyRole.getId(), true);
        
        // Plate privileges are added by RoleCacheInfo itself; company roles pass true here,
        // CustomRoleCache passes false.
        return cri;
    }
    
  
    /**
     * 从缓存中移除公司帐号角色。
     *
     * @param companyRoleID 角色的ID。
     */
    public static void removeCache(long companyRoleID) {
    	// cache and cacheNew never store a negative id, so removal returns early for one.
    	if(companyRoleID < 0)
    		return;
    	
    	Object lock = JROLE_ID_LOCK_CREATOR.getIDLock(companyRoleID);
    	
    	try{
    	
	    	// The per-id lock keeps this removal from interleaving with a cacheNew for the same
	    	// id.
	    	synchronized (lock) {
		    	Long id = new Long(companyRoleID);
		    	roleMap.remove(id);
	    	}
    	
    	}finally{
    	
    		JROLE_ID_LOCK_CREATOR.releaseIDLock();
    		
    	}
    }
    
    /**
     * With flag true the result holds fresh EntryTypeAndID copies; with flag false it holds
     * strings of type followed by id, e.g. type 2 and id 35 give "235". An unknown role gives an
     * empty list.
     */
    public static List getAllEntryPrivileges(long roleID, boolean flag){
    	
    	try{
    		initCache();
	    }catch(Exception e){
	    	
	    }
	    
        RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(new Long(roleID));
        List entryList = new ArrayList();
        
        if (cri != null) {
        	
            // The copy is made while holding the RoleCacheInfo's monitor, so code that changes the
            // set under that same monitor cannot interleave with it.
            synchronized (cri) {
                Iterator entryIte = cri.entryPrivilegeSet.iterator();
                
                while (entryIte.hasNext()) {
                	EntryTypeAndID eid = (EntryTypeAndID)entryIte.next();
                    if (flag) {
                        entryList.add(EntryTypeAndID.getInstance(eid.getType(), eid.getId(),
                        		eid.getView(), eid.getAuthorized(), eid.getEdit()));
                    } else {
						// The leading "" turns both + operators into string concatenation, so type
						// and id are joined rather than added.
						entryList.add("" + eid.getType() + eid.getId());
                    }
                }
                
            }            
        }
        
        return entryList;
    }
    
    /**
     * Same pattern as getAllEntryPrivileges for ES privileges, copying only type and id; here an
     * unknown role yields null, not an empty list.
     */
    public static List getAllESPrivileges(long roleID, boolean flag){
    	
    	try{
    		initCache();
	    }catch(Exception e){
	    	
	    }
	    
        RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(new Long(roleID));
        
        if (cri != null) {
            synchronized (cri) {
                List esList = new ArrayList();
                for (Iterator dataIte = cri.ESPrivilegeSet.iterator(); dataIte.hasNext();) {
                	EntryTypeAndID eesid = (EntryTypeAndID)dataIte.next();
                	
                    if (flag) {
                    	
                        esList.add(EntryTypeAndID.getInstance(eesid.getType(), eesid.getId()));
                        
                    } else {

                        esList.add("" + eesid.getType() + eesid.getId());
                    }
                }
                
                return esList;
                
            }            
        }
        
        return null;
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
    
    public static List getAllTemplatePrivileges(long roleID){
    	
    	try{
     		initCache();
	    }catch(Exception e){
	    }
    	
    	// The long argument autoboxes to a Long equal to the stored keys, so this lookup matches
    	// the new Long(...) lookups elsewhere.
    	RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(roleID);
    	List templateIds = new ArrayList();
    	
    	if (cri != null) {
        	for(Iterator it = cri.templateSet.iterator();it.hasNext(); ){
        		RoleTemplatePrivilege rtp = (RoleTemplatePrivilege)it.next();
        		templateIds.add(rtp);
        	}
    	}
    	
    	return templateIds;
    }
    
    /**
     * Only each data-connection privilege's name goes into the result, not the privilege object.
     */
    public static List getAllDataConnectionPrivileges(long roleID){
    	try{
     		initCache();
	    }catch(Exception e){
	    }
    	
    	RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(roleID);
    	List dataConnections = new ArrayList();
    	
    	if(cri != null){
    		for(Iterator it = cri.dataConnectionSet.iterator(); it.hasNext(); ){
    			RoleDataConnectionPrivilege p = (RoleDataConnectionPrivilege)it.next();
    			dataConnections.add(p.getName());
    		}
    	}
    	
    	return dataConnections;
    }
    
    /**
     * flag true returns the privilege objects; flag false returns type concatenated with the
     * department-or-role id as one string.
     */
    public static List getAllDepAndCRolePrivileges(long roleId, boolean flag){
    	
    	try{
     		initCache();
	    }catch(Exception e){
	    }
    	
    	RoleCacheInfo cri = (RoleCacheInfo)roleMap.get(new Long(roleId));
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
     * Copies the set RoleCacheInfo keeps under plateName into a new list; null when the role is
     * not cached or has no set for that plate name.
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
	            if(pts == null)
	            	return null;
	    	    for(Iterator it = pts.iterator(); it.hasNext(); ){
	    		
	            	plate.add(it.next());
	    	    }
	    	    return plate;
            }
        }
        return null;
    }
    
    public static boolean containModulePrivilege(long roleId, long moduleId){
    	// This check does not call initCache: an empty map answers false at once, and only a
    	// non-empty one is passed to RoleCacheUtils.
    	if(roleMap.isEmpty()){
    		return false;
    	}

    	return RoleCacheUtils.containModulePrivilege(roleMap, roleId, moduleId);
    }
    
    /**
     * This method and the refresh methods below do not call initCache; each passes the map and
     * role id straight to RoleCacheUtils.
     */
    public static boolean containEntryPrivilege(long roleId, int type, long entryId){
    	return RoleCacheUtils.containEntryPrivilege(roleMap, roleId, type, entryId);    	   
    }
    
    public static boolean containPlatePrivilege(long roleId, long moduleId, String plateName){
    	return RoleCacheUtils.containPlatePrivilege(roleMap, roleId, moduleId, plateName);
    }
    
    public static void refreshModulePrivileges(long roleId, Set modules){
    	RoleCacheUtils.refreshModulePrivileges(roleMap, roleId, modules);
    }
    
    public static void refreshTemplatePrivileges(long roleId, Set templates){
    	RoleCacheUtils.refreshTemplatePrivileges(roleMap, roleId, templates);
    }
    
    public static void refreshEntryPrivileges(long roleId, Set entrys){
    	RoleCacheUtils.refreshEntryPrivileges(roleMap, roleId, entrys);
    }
    
    /**
     * This overload names a single entry by type and id, plus a user id, instead of passing a set.
     */
    public static void refreshEntryPrivileges(long roleId, int type, long entryId, long userId) {
    	RoleCacheUtils.refreshEntryPrivileges(roleMap, roleId, type, entryId, userId);
    	
    }    

    public static void refreshDepAndCrolePrivileges(long roleId, Set deps) {
    	RoleCacheUtils.refreshDepAndCRolePrivileges(roleMap, roleId, deps);
    }
    
    public static void refreshDataConnectionPrivileges(long roleId, Set dataConnections) {
    	RoleCacheUtils.refreshDataConnectionPrivileges(roleMap, roleId, dataConnections);
    }

    public static void refreshESPrivileges(long roleId, Set entrys) {
    	RoleCacheUtils.refreshESPrivileges(roleMap, roleId, entrys);    	
    }
    
    /**
     * 刷新角色的插件权限
     */
    public static void refreshPrivilegesWithPlateName(long roleId, Set privileges, String plateName){
    	RoleCacheUtils.refreshPlatePrivileges(roleMap, roleId, privileges, plateName);
    }
}
