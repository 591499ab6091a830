// Stand-in for the host's attachment: a stored file.
package com.fr.cache;

import com.fr.base.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Attachment {

    private File file;

    Attachment(File file) {
        this.file = file;
    }

    /**
     * 附件的内容
     */
    public byte[] getBytes() throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Utils.copyBinaryTo(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
