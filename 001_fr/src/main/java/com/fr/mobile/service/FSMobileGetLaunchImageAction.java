/*
 * Streams the phone or pad launch image as raw bytes and names its attachment ID in the "attachId"
 * header. If the client's downloadedAttachID matches, nothing is sent. If no image is set, the
 * header is "null" and the body is empty.
 */
package com.fr.mobile.service;

import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.mobile.FMobileConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileGetLaunchImageAction extends ActionNoSessionCMD{

    public String getCMD() {
        return "getlaunchimage";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // A missing isPhone, or any value other than "true", selects the pad image.
        boolean isPhone = Boolean.parseBoolean(WebUtils.getHTTPRequestParameter(request, "isPhone"));
        String downloadedAttachID = WebUtils.getHTTPRequestParameter(request, "downloadedAttachID");
        //如果传递进来的downloadedAttachID和当前的ID相同，则不下载系统项设置的了
        FMobileConfig config = FMobileConfig.getInstance();
        String attachID = isPhone ? config.getPhoneLaunchImageID() : config.getPadLaunchImageID();
        // A match returns with neither header nor body, so the image is not transferred again.
        if (ComparatorUtils.equals(attachID, downloadedAttachID)) {
            return;
        }
        if (attachID != null) {

            // The header is set before the body is written, because headers cannot change once the
            // response is committed.
            response.setHeader("attachId", attachID);
            // 得到附件
            byte[] bytes = AttachmentSource.getAttachment(attachID).getBytes();
            OutputStream out = response.getOutputStream();
            // 把图片发送到客户端
            out.write(bytes);
            out.flush();
            out.close();
        } else {
            response.setHeader("attachId", "null");
        }
    }

}
