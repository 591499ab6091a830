// Stand-in for the host's stream helpers.
package com.fr.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    private Utils() {
    }

    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
