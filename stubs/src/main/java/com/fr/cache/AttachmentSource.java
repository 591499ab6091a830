// Stand-in for the host's attachment store: attachments kept as files under <env>/attachments, by id.
package com.fr.cache;

import com.fr.base.FRContext;

import java.io.File;

public class AttachmentSource {

    public static final String ATTACHMENTS = "attachments";

    private AttachmentSource() {
    }

    /**
     * id对应的附件, 没有这个文件时返回null
     */
    public static Attachment getAttachment(String id) {
        if (id == null) {
            return null;
        }
        File file = new File(new File(FRContext.getCurrentEnv().getPath(), ATTACHMENTS), id);
        return file.isFile() ? new Attachment(file) : null;
    }
}
