/*
 * Serves the "qrcode" operation by putting the configured server QR code image ID into the request
 * attribute "id" and handing the request to QRCodeAction.
 */
package com.fr.mobile.service;

import com.fr.mobile.FMobileConfig;
import com.fr.web.core.action.OperationAction;
import com.fr.web.core.action.QRCodeAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileQRCodeService extends OperationAction{

    @Override
    public void process(HttpServletRequest req, HttpServletResponse resp, String op) throws Exception {

        // Setting the attribute first makes the ID available to QRCodeAction through the same
        // request.
        req.setAttribute("id", FMobileConfig.getInstance().getQrcodeImageID4FS());
        new QRCodeAction().actionCMD(req, resp);
    }

    @Override
    public String actionOP() {
        return "qrcode";
    }
}
