/*
 * Runs one request/response exchange with a cluster node over a socket. The caller sets op and cmd
 * in the constructor, adds params, then calls writeObject, which sends the op byte, the cmd byte
 * and the params array. After that it reads either one serialized reply with getReturnObject or a
 * chunked file with copyFile. Both object streams are created lazily on first use; getReturnObject
 * closes them by default and copyFile always does.
 */
package com.fr.bi.cluster.socket;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.general.ComparatorUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BISocketClient {
    private Socket socket;
    /**
     * Starts empty so addParam and writeObject work without setParams.
     */
    private Serializable[] params = new Serializable[0];
    private byte op;
    private byte cmd;
    private ObjectOutputStream oos;
    private ObjectInputStream ois;

    public BISocketClient(byte op, byte cmd, String host) {
        // A null host is rejected at once, but connection errors are only printed, which leaves
        // socket null.
        if (host == null) {
            throw new RuntimeException("invalid socket path");
        }
        this.op = op;
        this.cmd = cmd;
        try {
            socket = new Socket(host, 11203);
            socket.setSoTimeout(0);//设置timeout = 0， 为了阻塞等待server端返回结果
            socket.setTrafficClass(0x1C);//低延迟优先，吞吐量优先，可靠性优先
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setParams(Serializable[] params) {
        // Null is normalized to an empty array.
        this.params = params == null ? new Serializable[0] : params;
    }

    public void writeObject() throws IOException {
        if (oos == null) {
            // Created once and reused if writeObject is called again on this client.
            oos = new ObjectOutputStream(socket.getOutputStream());
        }
        sendByte(op);
        sendByte(cmd);
        // The whole array goes as one object, after the two bytes, in that order.
        sendObject(params);
    }

    public Object getReturnObject() {
        return getReturnObject(true);
    }

    /**
     * Passing false keeps the streams open so further replies can be read on the same connection.
     */
    public Object getReturnObject(boolean autoClose) {
        try {
            if (ois == null) {
                ois = new ObjectInputStream(socket.getInputStream());
            }
            Object obj = ois.readObject();
            Object return_obj = null;
            // The string "object_null" marks a null reply.
            if (ComparatorUtils.equals(obj, "object_null")) {
                return null;
            }
            return_obj = obj;
            return return_obj;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (autoClose) {
                try {
                    close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an I/O or class error, so it cannot be told apart from a null reply.
        return null;
    }

    public void addParam(Serializable param) {
        // Grows the array by one on each call: [a] followed by addParam(b) becomes [a, b].
        Serializable[] newParams = new Serializable[params.length + 1];
        System.arraycopy(params, 0, newParams, 0, params.length);
        newParams[params.length] = param;
        this.params = newParams;
    }


    private void sendObject(Serializable key) throws IOException {
        oos.writeObject(key);
        // Flushing after each write pushes the bytes to the server immediately.
        oos.flush();
    }

    private void sendByte(byte key) throws IOException {
        oos.writeByte(key);
        oos.flush();
    }

    /**
     * Closing a socket's stream also closes the socket, per java.net.Socket.
     */
    public void close() throws IOException {
        if (oos != null) {
            oos.close();
            oos = null;
        }
        if (ois != null) {
            ois.close();
            ois = null;
        }
    }

    /**
     * Reads repeated int-length and byte-block pairs until a length of 0 or less; lengths 4096,
     * 4096, 100 and then 0 map chunks at offsets 0, 4096 and 8192, giving an 8292-byte file.
     */
    public void copyFile( File file) {
        FileChannel out = null;
        try {
            RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
            // Truncation removes leftovers from an earlier, longer file at this path.
            randomFile.setLength(0);
            out = randomFile.getChannel();

            long index = 0;
            int size = 0;
            if (ois == null) {
                ois = new ObjectInputStream(socket.getInputStream());
            }
            while ((size = ois.readInt()) > 0) {
                byte[] buffer = new byte[size];
                ois.readFully(buffer);
                // Mapping READ_WRITE past the current end extends the file to index + size.
                MappedByteBuffer out_putbuf = out.map(FileChannel.MapMode.READ_WRITE, index, size);
                for (int i = 0; i < size; i++) {
                    out_putbuf.put(i, buffer[i]);
                }
                index += size;
                // Releases the mapping before the next chunk is mapped.
                CubeUtils.un_map(out_putbuf);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any error, including an Error, surfaces as a RuntimeException after the streams are
            // closed in finally.
            throw new RuntimeException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
