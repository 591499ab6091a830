// Stand-in for the host's mail settings and sender: the SMTP server of <env>/resources/email.xml, mail sent over javax.mail.
package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailManager extends XMLFileManager {

    private static EmailManager manager;
    private static Env managerEnv;

    private String smtpHost = "127.0.0.1";
    private int smtpPort = 25;
    private String user = "";
    private String password = "";
    private String fromEmailAddress = "";

    /**
     * 当前环境的邮件设置, 没有email.xml时为null; 换环境时重新读取
     */
    public static synchronized EmailManager getInstance() {
        Env env = FRContext.getCurrentEnv();
        if (managerEnv != env || manager == null) {
            manager = new EmailManager();
            managerEnv = env;
            if (!manager.readXMLFile()) {
                manager = null;
            }
        }
        return manager;
    }

    public String fileName() {
        return "email.xml";
    }

    /**
     * 发邮件: to, cc, bcc为逗号分开的地址, from为空时用设置的发件人; 附件和图片为null或不存在时不带
     */
    public void send(String to, String cc, String bcc, String from, String subject, String body, File attach, File image) throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.port", String.valueOf(smtpPort));
        props.put("mail.smtp.auth", String.valueOf(StringUtils.isNotEmpty(user)));
        Session session = Session.getInstance(props);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(StringUtils.isEmpty(from) ? fromEmailAddress : from));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(StringUtils.isEmpty(to) ? "" : to));
        if (StringUtils.isNotEmpty(cc)) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
        }
        if (StringUtils.isNotEmpty(bcc)) {
            message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
        }
        message.setSubject(subject, "UTF-8");
        MimeMultipart content = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body == null ? "" : body, "UTF-8");
        content.addBodyPart(text);
        File[] files = {attach, image};
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null && files[i].isFile()) {
                MimeBodyPart part = new MimeBodyPart();
                try {
                    part.attachFile(files[i]);
                } catch (java.io.IOException e) {
                    throw new MessagingException(e.getMessage(), e);
                }
                content.addBodyPart(part);
            }
        }
        message.setContent(content);
        if (StringUtils.isNotEmpty(user)) {
            Transport.send(message, user, password);
        } else {
            Transport.send(message);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            smtpHost = reader.getAttrAsString("smtpHost", smtpHost);
            smtpPort = reader.getAttrAsInt("smtpPort", smtpPort);
            user = reader.getAttrAsString("user", user);
            password = reader.getAttrAsString("password", password);
            fromEmailAddress = reader.getAttrAsString("fromEmailAddress", fromEmailAddress);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("EmailManager").attr("smtpHost", smtpHost).attr("smtpPort", smtpPort).attr("user", user)
                .attr("password", password).attr("fromEmailAddress", fromEmailAddress).end();
    }
}
