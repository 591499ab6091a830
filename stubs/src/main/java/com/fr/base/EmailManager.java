// Stand-in for the host's mail sender: SMTP settings and mail users from <env>/resources/email.xml, mail through javax.mail.
package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailManager extends XMLFileManager {

    private String smtpHost = "127.0.0.1";
    private int port = 25;
    private String fromEmailAddress;
    private String user;
    private String password;

    public String fileName() {
        return "email.xml";
    }

    public void send(String to, String subject, String body) throws Exception {
        send(to, null, null, subject, body, (File[]) null);
    }

    public void send(String to, String cc, String bcc, String subject, String body, File attach) throws Exception {
        send(to, cc, bcc, subject, body, attach == null ? null : new File[]{attach});
    }

    /**
     * 收件人, 抄送, 密送为逗号分隔的地址, 没有收件人时不发
     */
    public void send(String to, String cc, String bcc, String subject, String body, File[] attaches) throws Exception {
        send(to, cc, bcc, null, subject, body, attaches);
    }

    /**
     * 带预览图的邮件: from为空时用设置的发件人, 附件和图片为null或不是文件时不带
     */
    public void send(String to, String cc, String bcc, String from, String subject, String body, File attach, File image) throws Exception {
        List<File> files = new ArrayList<File>();
        if (attach != null && attach.isFile()) {
            files.add(attach);
        }
        if (image != null && image.isFile()) {
            files.add(image);
        }
        send(to, cc, bcc, from, subject, body, files.toArray(new File[files.size()]));
    }

    private void send(String to, String cc, String bcc, String from, String subject, String body, File[] attaches) throws Exception {
        if (StringUtils.isBlank(to)) {
            throw new Exception("no address to send to");
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.port", String.valueOf(port));
        Authenticator auth = null;
        if (StringUtils.isNotBlank(user)) {
            props.put("mail.smtp.auth", "true");
            auth = new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            };
        }
        MimeMessage message = new MimeMessage(Session.getInstance(props, auth));
        if (StringUtils.isNotBlank(from) || StringUtils.isNotBlank(fromEmailAddress)) {
            message.setFrom(new InternetAddress(StringUtils.isNotBlank(from) ? from : fromEmailAddress));
        }
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        if (StringUtils.isNotBlank(cc)) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
        }
        if (StringUtils.isNotBlank(bcc)) {
            message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
        }
        message.setSubject(subject, "UTF-8");
        Multipart content = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body == null ? "" : body, "UTF-8");
        content.addBodyPart(text);
        for (int i = 0; attaches != null && i < attaches.length; i++) {
            MimeBodyPart part = new MimeBodyPart();
            part.attachFile(attaches[i]);
            content.addBodyPart(part);
        }
        message.setContent(content);
        Transport.send(message);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            smtpHost = reader.getAttrAsString("smtpHost", smtpHost);
            port = reader.getAttrAsInt("port", port);
            fromEmailAddress = reader.getAttrAsString("from", null);
            user = reader.getAttrAsString("user", null);
            password = reader.getAttrAsString("password", null);
        } else if ("User".equals(reader.getTagName())) {
            users.put(reader.getAttrAsString("name", null), reader.getAttrAsString("address", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("EmailManager").attr("smtpHost", smtpHost).attr("port", port)
                .attr("from", fromEmailAddress).attr("user", user).attr("password", password);
        for (java.util.Map.Entry<String, String> entry : users.entrySet()) {
            writer.startTAG("User").attr("name", entry.getKey()).attr("address", entry.getValue()).end();
        }
        writer.end();
    }

    /**
     * 邮件用户: <User name="用户名" address="地址"/>
     */
    private java.util.Map<String, String> users = new java.util.LinkedHashMap<String, String>();

    /**
     * 用户名到地址
     */
    public java.util.Map getAllUsersMap() {
        return users;
    }

    /**
     * 没有这个用户时为null
     */
    public String getAddress(String userName) {
        return userName == null ? null : users.get(userName);
    }
}
