/*
 * Turns a freshly created report session into an HTTP response. renderReport and
 * renderEmbeddedReportlet register the session, then either hand off to print, export or offline
 * writers or call renderSession. renderSession builds the template model from the session,
 * disables caching, and outputs either edit.html or whatever writePage selects. writePage chooses
 * debug, mobile, mobile-app JSON or desktop output from the request parameters and the browser
 * type.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.OfflineUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.json.JSONObject;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.Browser;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表页的生成, 表单,图表,填报等都可以用这个类处理.
 */
public class ReportPageWriter {
	
    /**
     * Used as the Expires date in milliseconds since the epoch, which is a moment in the past, so
     * clients treat the page as already expired.
     */
    private static final int EXPIRED_DATE = -10;
    private static final int DEFAULT_WIDTH = 980;

    /**
     * Only static members, so no instances are needed.
     */
    private ReportPageWriter() {
    }
    
    /**
     * 把第一次生成的sessionID根据配置写入到不同的页面中
     * @param req
     * @param res
     * @param w
     *            真实的报表模板
     * @throws Exception
     *             异常
     */
    public static void renderReport(HttpServletRequest req, HttpServletResponse res, Weblet w, boolean isEmbedded)
            throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, w);

        // A null or unregistered session id writes nothing here and simply returns.
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        if (WebUtils.getHTTPRequestParameter(req, "format") != null) { //需要其他输出
            // pdfprint is handled by its own dealer and skips the general export path.
            if(ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "format"), "pdfprint")){
            	PdfPrintDealer.dealWithPdfPrint(req, res);
            	return ;
            }
            //输出pdf\excel等格式，或者mobileApp，直接内部跳转过去
            ExportDealer.dealWithExport(req, res, sessionID, "true".equals(WebUtils.getHTTPRequestParameter(req, "__embed__")));
        } else if (WebUtils.getHTTPRequestParameter(req, "isWriteOfflinePage") != null) { 
            //写离线的填报文件
            OfflineUtils.offlineWrite(req, res, WebUtils.createPrintWriter(res), "{" + "sessionID:\"" + sessionID + "\"}");
        }else {
            String op = WebUtils.getHTTPRequestParameter(req, "op");
		            // True only when not embedded and op is blank, preview, page, or any value
		            // other than edit, form, sheet, view or write. For example, op "write" gives
		            // false and op "foo" gives true.
		            boolean shouldRunner = 
		            	!isEmbedded 
		            	&& (
	            			StringUtils.isBlank(op) 
		            		|| ComparatorUtils.equals("preview", op) 
		            		|| ComparatorUtils.equals("page", op)  
		            		|| (
		            			!ComparatorUtils.equals("edit", op) 
		            			&& !ComparatorUtils.equals("form", op) 
		            			&& !ComparatorUtils.equals("sheet", op) 
		            			&& !ComparatorUtils.equals("view", op) 
		            			&& !ComparatorUtils.equals("write", op)
		            		)
		            	) ;
		            
		            // The edit template is used only when op is exactly "edit".
		            renderSession(req, res, sessionID, ComparatorUtils.equals("edit", op), shouldRunner);
        }
        
    }

    
    /**
     * 把第一次生成的sessionID根据配置写入到不同的页面中
     */
    public static void renderEmbeddedReportlet(HttpServletRequest req, HttpServletResponse res, EmbeddedTplReportlet w)
            throws Exception {
    	String sessionID = SessionDealWith.generateSessionID(req, res, w);

        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }
    	
        // Embedded reportlets never use the edit template; the actor alone decides whether the
        // runner page applies.
        renderSession(req, res, sessionID, false, w.getActor().willPreCalculate());
    }

	private static void renderSession(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean isEdit, boolean shouldRunner)
			throws Exception {
		ReportSessionIDInfor si = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		// A session that expired between creation and lookup produces no output.
		if(si == null){
		    return;
		}
		
        Map map = null; // 用于供fm模板用的map,这个map就包括了后台中真正的原始数据
        if (isEdit) { // edit.html用的map
            map = ReportWebUtils.context4EditTpl(req, si);
        } else {
            map = ReportWebUtils.context4PageTpl(req, si);
        }
        
        //定义http1.1与http1.0的缓存
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", EXPIRED_DATE);
        // Template errors are logged and not rethrown, so the caller returns normally, possibly
        // after partial output.
        try{
	        if (isEdit) {
                WebUtils.writeOutTemplate("/com/fr/view/web/html/edit.html", res, map);
            } else {
                writePage(req, res, map, shouldRunner, si);
            }
        }catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage(), e);
		}
	}
    
    public static void writePage(HttpServletRequest req, HttpServletResponse res, Map map, boolean shouldRunner, ReportSessionIDInfor si) throws Exception{
    	
    	// The XHTML doctype is omitted only for a runner page on a browser that checks the HTML
    	// type.
    	if(!shouldRunner || !com.fr.web.Browser.resolve(req).shouldCheckHTMLType()){
    		map.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
    	}
    	
        // Only the presence of __isdebug__ matters, not its value.
        if (req.getParameter("__isdebug__") != null) { 
            WebUtils.writeOutTemplate("/com/fr/web/core/page_debug.html", res, map);
        } else if (com.fr.web.Browser.resolve(req).isMobile()){			
	        // A mobile browser with no session gets no output at all.
	        if (si != null) {
	            if (WebUtils.isMobileAPPRequest(req)) {
	            	req.getSession(true).setAttribute("__mobileapp__", "true"); 
	        		ReportParameterAttr parameterAttr = getParameterAttr(si);

            		Object o = map.get("__pi__");
            		
	            	// Parameter page rule: unless __pi__ is "false", a workbook whose parameter
	            	// window is shown, with a parameter UI and parameter-interface support, gets
	            	// the noscale page and returns early.
	            	if((o == null || !"false".equalsIgnoreCase(o.toString())) && parameterAttr != null){
	            		ParameterUI pu = parameterAttr.getParameterUI();
	            		if (VT4FR.PARAMETER_INTERFACE.support() && parameterAttr.isShowWindow() && pu != null){
	                        WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_noscale.html", res, map);
	                        return;
	            		}
	            	}
	            	
	            	// Otherwise the actor chooses between the no-min-scale and the normal mobile
	            	// page.
	            	if(si.getActor().shouldNotBeScale()){
	            		WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_nominscale.html", res, map);
	            	} else {
	            		WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage.html", res, map);
	            	}
	            	
	            } else {
	            	// 手机浏览器只输出提示页面
	            	WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_browseronly.html", res, map);
	            }
	        }
        } else {
            // The session is used here without a null check, so callers of this branch must pass
            // one. The reply looks like
            // {"sessionid":...,"parameter":{"width":200,"height":400,...}}.
            if (WebUtils.isMobileAPPRequest(req)) { //移动应用请求，输出JSON数据
                PrintWriter pw = WebUtils.createPrintWriter(res);
                
                JSONObject jo = new JSONObject();
                jo.put("sessionid", si.getSessionID());
                
                ReportParameterAttr parameterAttr = getParameterAttr(si);

                if(parameterAttr != null){
                	JSONObject parJo = new JSONObject();
                	jo.put("parameter", parJo);
                	
                	parJo.put("width", 200);
                	parJo.put("height", 400);

                	//定制了参数界面时返回其信息
                	ParameterUI parameterUI = parameterAttr.getParameterUI();
	                if (parameterUI != null) {
	                    // A custom parameter UI adds its form data into the same parameter object.
	                    parameterUI.excutedFormJS(new ReportRepositoryDeal(req, si), parJo);
	                }
                }
                
                pw.print(jo);
                
                pw.flush();
                pw.close();
                
            } else {
                WebUtils.writeOutTemplate("/com/fr/web/core/page.html", res, map);
            }
        }
    }



	/**
	 * Returns null when the session has no workbook definition, which skips every parameter branch
	 * in writePage.
	 */
	private static ReportParameterAttr getParameterAttr(ReportSessionIDInfor si) {
		return si.getWorkBookDefine() == null ? null : si.getWorkBookDefine().getReportParameterAttr();
	}
}
