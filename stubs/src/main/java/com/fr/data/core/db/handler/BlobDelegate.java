// Stand-in for the host's blob value read into memory.
package com.fr.data.core.db.handler;

import java.sql.Blob;

public class BlobDelegate {

    private byte[] bytes;

    public BlobDelegate(Blob blob, byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String toString() {
        return "blob(" + bytes.length + " bytes)";
    }
}
