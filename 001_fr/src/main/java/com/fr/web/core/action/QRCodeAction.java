/*
 * Writes a QR code image to the response. If the request attribute "id" names an attachment that
 * has bytes, those bytes are written unchanged. Otherwise the QR code server address from the
 * mobile configuration is encoded with ZXing and sent as a PNG of SIZE by SIZE pixels. A blank
 * address is logged and answered with 404 instead.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.mobile.FMobileConfig;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出二维码图片: 请求属性id对应的附件是存好的二维码图片, 有则输出它;
 * 否则按手机配置中的服务器地址生成二维码, 输出png
 */
public class QRCodeAction extends ActionNoSessionCMD {

    /**
     * Width and height in pixels passed to the QR encoder.
     */
    private static final int SIZE = 200;

    public String getCMD() {
        return "qrcode";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Object id = req.getAttribute("id");
        // The attribute is converted with toString, so any id object can serve as the attachment
        // key.
        Attachment attach = id == null ? null : AttachmentSource.getAttachment(id.toString());
        byte[] bytes = attach == null ? null : attach.getBytes();
        OutputStream out;
        // Stored bytes are written without setting a content type in this method.
        if (bytes != null) {
            out = res.getOutputStream();
            out.write(bytes);
        } else {
            String url = FMobileConfig.getInstance().getQrcodeServerUrl();
            if (StringUtils.isBlank(url)) {
                FRContext.getLogger().error("No server address for the QR code");
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "No server address for the QR code");
                return;
            }
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // The address is encoded as UTF-8, so non-ASCII characters in it survive.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            res.setContentType("image/png");
            out = res.getOutputStream();
            MatrixToImageWriter.writeToStream(matrix, "png", out);
        }
        // Both branches reach here and flush and close the stream they wrote to.
        out.flush();
        out.close();
    }
}
