/*
 * Forwards requests between cluster nodes and answers questions about the local node. One shared
 * instance holds this node's service entry, the main service, and the local address and port used
 * to look them up; initServices fills these the first time redirectIfNeeded runs. redirectIfNeeded
 * takes a target service name from the cluster_redirect parameter, from the part of cmd before its
 * first underscore, or from the part of an attach request's id before its first underscore. When
 * that name is a different configured node, it re-posts the request there and streams the reply
 * back. prefixServiceName builds ids in that same "name_rest" form, so requests carrying those ids
 * are routed back to this node.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/***********************************************************************
 * 集群的集中Action处理
 **********************************************************************/
public class ClusterAction extends OperationAction {
  public static final String OP_NAME = "fr_cluster";
  /**
   * Checked and set on INSTANCE, so the service lookup in initServices runs at most once for the
   * life of the shared instance.
   */
  private boolean initialized = false;
  /**
   * Filled only when the configuration has no self entry for this node; it holds either a
   * site-local IPv4 address or the request's local address, and stays null if the address lookup
   * throws.
   */
  private String localIp = null;
  private String localPort = null;
  
  
  /**
   * Null when neither the configuration nor the IP and port lookup finds this node; while it is
   * null, redirectIfNeeded never treats a target as itself and prefixServiceName returns ids
   * unchanged.
   */
  private ClusterService selfService = null;
  private ClusterService mainService = null;
  
  /**
   * Created eagerly; the static helpers below read its fields directly rather than going through
   * getInstance.
   */
  private static ClusterAction INSTANCE = new ClusterAction();
  
  /***********************************************
   *  所有的Action，需要在这里修改
   **********************************************/
  private static ActionNoSessionCMD ACTIONS[] = {
      new ClusterInfoAction(),
      new ClusterOperationAction()
  };
  
  public static ClusterAction getInstance(){
    return INSTANCE;
  }
  
  public String actionOP() {
    return OP_NAME;
  }

  /**
   * The op argument is ignored; the dispatcher receives the request with the two ACTIONS handlers
   * as the only candidates.
   */
  @Override
  public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
    //通过 cmd 去找到对应的方法
    WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, ACTIONS);
  }
  
  public ClusterService getSelfService() {
    return selfService;
  }
  
  public String getLocalIp(){
    return localIp;
  }
  
  public String getLocalPort(){
    return localPort;
  }
  
  public ClusterService getMainService() {
    return mainService;
  }
  
  /**
   * Any non-200 status from the target is only logged, and its headers and body are still relayed
   * to the client. The finally block closes the response, resets the post and closes the client
   * even when copying fails.
   */
  private static void redirect(HttpServletRequest req, HttpServletResponse res, ClusterService target, ClusterService self) throws IOException {
    HttpPost httppost = buildRedirectPost(req, target, self);
    
    // 获得信息载体
    CloseableHttpClient httpclient = HttpClients.createDefault();
    CloseableHttpResponse response = httpclient.execute(httppost);
    if (response.getStatusLine().getStatusCode() != HttpServletResponse.SC_OK) {
      FRContext.getLogger().error("Cluster Redirect Method failed: " + response.getStatusLine());
    }
    
    try {
      // copy all the head information
      for (Header head : response.getAllHeaders()) {
        // These two framing headers describe how the target sent its body, but the body is
        // rewritten here through the servlet output stream, so the container must compute its own
        // framing.
        if (head.getName().equalsIgnoreCase("transfer-encoding") || head.getName().equalsIgnoreCase("content-length")) {
          continue;
        }
        res.setHeader(head.getName(), head.getValue());
      }
      
      HttpEntity resEntity = response.getEntity();
      if (resEntity != null) {
        InputStream is = response.getEntity().getContent();
        
        if (is != null) {
          Utils.copyBinaryTo(is, res.getOutputStream());
          // Consuming the entity after the copy releases the connection's content before the
          // finally block closes everything.
          EntityUtils.consume(resEntity);
        }
      }
    } finally {
      response.close();
      httppost.reset();
      httpclient.close();
    }
  }
  
  /**
   * The form body is built in order: gizp=false first, then every incoming parameter, then
   * __redirect_from. It is encoded as UTF-8, and all incoming headers are copied except host,
   * refer and content-length.
   */
  private static HttpPost buildRedirectPost(HttpServletRequest req, ClusterService target, ClusterService self) throws UnsupportedEncodingException {
    HttpPost httppost = buildTargetPost(req, target);
    
    // 启用 Redirct 方式
    List<NameValuePair> nvps = new ArrayList <NameValuePair>();
    nvps.add(new BasicNameValuePair("gizp", "false"));
    Enumeration em = req.getParameterNames();
    
    // copy所有的参数
    while(em.hasMoreElements()) {
      String name = (String)em.nextElement();
      String value = WebUtils.getHTTPRequestParameter(req, name);
      nvps.add(new BasicNameValuePair(name, value));
    }
    
    // 当前服务器的名字
    nvps.add(new BasicNameValuePair("__redirect_from", self == null ? "unknown" : self.getServiceName()));
    
    httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
    
    // COPY所有的头消息
    Enumeration heads = req.getHeaderNames();
    while(heads.hasMoreElements()) {
      String name = (String)heads.nextElement();
      // Host must name the target rather than this node, and content-length must match the newly
      // encoded form entity instead of the original body.
      if (name.equalsIgnoreCase("host") || name.equalsIgnoreCase("refer") || name.equalsIgnoreCase("content-length")){
        continue;
      }
      httppost.addHeader(name, req.getHeader(name));
    }
    
    return httppost;
  }
  
  private static HttpPost buildTargetPost(HttpServletRequest req, ClusterService target) {
    return new HttpPost("http://" + target.getIp() + ":" + target.getPort() + "/" + target.getWebAppName() + "/" + ConfigManager.getInstance().getServletMapping());
  }
  
  /**
   * Resolution order is the configured self entry first, then a lookup by local IP and port, then
   * the main service, which is resolved whether or not self was found. An exception from
   * findSiteLocalIp is logged, leaving localIp unset so that the IP and port lookup is skipped.
   */
  public void initServices(HttpServletRequest req) {
    if (!INSTANCE.initialized) {
      selfService = ClusterConfigManager.getInstance().resolveSelfServices();
      
      if (selfService == null) {
        try {
          localIp = findSiteLocalIp();
          
          if (localIp == null) {
            localIp = req.getLocalAddr();
          } else {
            localIp = localIp.trim();
          }
        } catch (Exception e) {
          FRContext.getLogger().error(e.getMessage(), e);
        }

        // The port comes from whichever request triggered initialization.
        localPort = String.valueOf(req.getLocalPort()).trim();
        
        if (StringUtils.isNotEmpty(localIp) && StringUtils.isNotEmpty(localPort)) {
          selfService = ClusterConfigManager.getInstance().resolveSelfServicesByIPAndPort(localIp, localPort);
        }
      }
      
      // 设置Main Service
      mainService = ClusterConfigManager.getInstance().resolveMainServices();
      
      // Set even when no self entry was found, so a failed lookup is not retried on later
      // requests.
      INSTANCE.initialized = true;
    }
  }
  
  /**********************************************
   * 重定向，如果有需要的话 
   *********************************************/
  public static boolean redirectIfNeeded(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws IOException {
    ClusterAction.INSTANCE.initServices(req);
    
    //当前是被重定向过来的消息，直接执行
    if (req.getParameter("__redirect_from") != null) {
      return false;
    }
    
    //找到想要定向到的服务器名
    String redirect = null;
    
    //1.单独的redirect参数
    if ((redirect = req.getParameter("cluster_redirect")) != null) {
      
    } else {
      //2.根据cmd执行
      if (cmd != null) {
        // For example, cmd "node2_read" yields "node2". Cmd "read_content" yields "read", which
        // only redirects if a service has that name. Cmd "_" splits to an empty array, which is
        // why the length check is needed.
        String arr[] = cmd.split("_");
        if (arr.length > 0) {
          redirect = arr[0];
        }
      }
      //3.根据op执行
      else if (op != null && op.startsWith("attach")) {
        // Attach ids are expected in the "service_rest" form produced by prefixServiceName, for
        // example "node1_abc" routes to node1.
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        if (id != null) {
          String arr[] = id.split("_");
          if (arr.length > 0) {
            redirect = arr[0];
          }
        }
      }
    }
    
    //4. 此服务器
    ClusterService self = ClusterAction.INSTANCE.selfService;
    
    // With no name found, the request runs locally.
    if (redirect != null) {
      //自身服务器名和定向服务器名一致，不重定向
      if (self != null && self.getServiceName().equals(redirect)) {
        return false;
      }
      
      //5. 执行重定向，当且仅当目标服务存在
      ClusterService target = ClusterConfigManager.getInstance().getService(redirect);
      // An unknown service name also falls through to local execution. A true return means the
      // response has already been written by the target, so the caller must not write again.
      if (target != null) {
        redirect(req, res, target, self);
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * When self is missing, prints the local IP and port that were used for the failed lookup. These
   * can be null if the lookup never ran.
   */
  static void printSelfInfo(PrintWriter pw){
    ClusterService self = ClusterAction.INSTANCE.selfService;
    
    if (self != null) {
      pw.print("SELF:<br/>");
      
      pw.print("ServiceName:" + self.getServiceName() + "<br/>");
      pw.print("IP:" + self.getIp() + "<br/>");
      pw.print("PORT:" + self.getPort() + "<br/>");
      pw.print("WebAppName:" + self.getWebAppName() + "<br/>");
      
      pw.print("<br/>");
    } else {
      pw.print("<font color='red'>");
      
      pw.print("Can not find Own Service Info. <br/>LocalIP:" + ClusterAction.INSTANCE.getLocalIp() + "<br/>LocalPort:" + ClusterAction.INSTANCE.getLocalPort() + "<br/>");
      
      pw.print("</font><br/>");
    }
  }
  
  static void printMainServiceInfo(PrintWriter pw) {
    // Prints only in shared mode; if no main service is resolved, the text shows "null".
    if (ClusterConfigManager.getInstance().isUseShare()) {
      ClusterService main = ClusterAction.INSTANCE.getMainService();
      
      pw.print("<font color='blue'>Main Service Name: " + (main == null ? null : main.getServiceName()) + "<br/><font>");
    }
  }
  
  /*
   * 执行某条命令
   */
  static String sendOperation(ClusterService target, String op) throws IOException {
    // Posts only the op parameter, encoded with the form entity's default charset. A non-200 reply
    // returns the status code as text, for example "404"; otherwise the reply body is returned.
    CloseableHttpClient httpclient = HttpClients.createDefault();
    HttpPost httppost = new HttpPost("http://" + target.getIp() + ":" + target.getPort()
        + "/" + target.getWebAppName() + "/" + ConfigManager.getInstance().getServletMapping());

    // 添加所有的参数
    List<NameValuePair> nvps = new ArrayList <NameValuePair>();
    nvps.add(new BasicNameValuePair("op", op));
    httppost.setEntity(new UrlEncodedFormEntity(nvps));
    
    CloseableHttpResponse response = httpclient.execute(httppost);
    
    if (response.getStatusLine().getStatusCode() != HttpServletResponse.SC_OK) {
      return (response.getStatusLine().getStatusCode() + "");
    }
    
    try {
      return EntityUtils.toString(response.getEntity());
    } finally {
      response.close();
      httppost.reset();
      httpclient.close();
    }
  }
  
  /*
   * 获取到本机的IP，不是127.0.0.1
   */
  public static String findSiteLocalIp() throws Exception {
    // Walks interfaces and their addresses in enumeration order and returns the first site-local,
    // non-loopback address whose text has no colon, which means an IPv4 address. Returns null if
    // none matches.
    Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
    InetAddress ip = null;
    
    while(netInterfaces.hasMoreElements()) {
      NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();  
      
      Enumeration addresses = ni.getInetAddresses();
      
      while (addresses.hasMoreElements()) {
        ip = (InetAddress) addresses.nextElement();
        if (ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
          return ip.getHostAddress();
        }
      }
    }
    
    return null;
  }
  
  /*
   * 给ID添加服务器标示
   */
  public static String prefixServiceName(String id) {
    // For example, self service "node1" and id "abc" give "node1_abc"; without a named self
    // service, the id is returned unchanged.
    ClusterService service = ClusterAction.getInstance().getSelfService();

    if (service != null && service.getServiceName() != null) {
      id = service.getServiceName() + "_" + id;
    }
    return id;
  }

}
