/*
 * Returns the mobile start-up settings as one JSON object: the phone and pad launch image IDs, the
 * QR code image ID, and the QR code server name and URL. Each value is read from FMobileConfig at
 * request time.
 */
package com.fr.mobile.service;

import com.fr.json.JSONObject;
import com.fr.mobile.FMobileConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileInitDataAction extends ActionNoSessionCMD{
    
    @Override
    public String getCMD() {
        return "initdata";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(response);
        JSONObject jo = new JSONObject();
        FMobileConfig config = FMobileConfig.getInstance();
        // These phone and pad IDs are the same values getlaunchimage compares with
        // downloadedAttachID and sends in its attachId header.
        jo.put("phoneid", config.getPhoneLaunchImageID());
        jo.put("padid", config.getPadLaunchImageID());
        jo.put("qrcodeid", config.getQrcodeImageID4FS());
        jo.put("qrservername", config.getQrcodeServerName());
        jo.put("qrserverurl", config.getQrcodeServerUrl());

        writer.print(jo);
        writer.flush();
        writer.close();
    }

}
