/*
 * Appends a millisecond timestamp parameter to a home page address.
 */
package com.fr.fs.web.service;

import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * 平台管理中的首页地址. 手机客户端取首页时也用这里加的时间戳
 */
public class FSManagerModuleGetHomePageURLAction {

    public static final String TIMESTAMP = "_";

    /**
     * 给不为空的地址加上时间戳参数, 使客户端不用缓存中的首页; 地址中的#锚点留在最后
     */
    public static String addTimestamp(HttpServletRequest req, String url) {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        String anchor = "";
        int index = url.indexOf('#');
        if (index >= 0) {
            anchor = url.substring(index);
            url = url.substring(0, index);
        }
        // e.g. a/b?x=1#top becomes a/b?x=1&_=<millis>#top, and a/b becomes a/b?_=<millis>.
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + TIMESTAMP + "=" + System.currentTimeMillis() + anchor;
    }
}
