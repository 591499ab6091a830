/*
 * Streams one file from the slave's cube directory to the caller. The key picks a table index, and
 * that index's current path is the base. The relative path in slot 1 is appended to the base, and
 * the request is refused with false unless the canonical result stays within the base and exists.
 * Otherwise true is sent first, then the file in length-prefixed chunks, and a zero length marks
 * the end.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BIGetFileFromSlaveAction implements SocketAction {
    public static final byte CMD = 35;

    @Override
    public byte getCMD() {
        return 35;
    }

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        BITableKey key = (BITableKey) objects[0];
        BITableIndex ti = CubeIndexLoader.getInstance().getTableIndex(key);
        String path = (String) objects[1];
        String basePath = ((TableIndex)ti).getCurrentPath();
        // This is plain concatenation, so the relative part must carry its own leading separator
        // when the base ends without one.
        String fullPath = basePath+path;
        File file = new File(fullPath);
        if(isInside(basePath, file) && file.exists()){
            BIClusterUtils.writeObject(true, oos);
            RandomAccessFile input = null;
            FileChannel fc = null;
            try {
                input = new RandomAccessFile(file, "r");
                fc = input.getChannel();
                long posStart = 0;
                // Chunks are at most 16 MiB, so a 40 MiB file goes out as 16, 16 and 8 MiB chunks
                // followed by the 0 marker. An empty file sends only the marker.
                long lenStart = 1 << 24;//1<<24 = 16777216
                long steSize = fc.size();
                while (posStart != steSize) {
                    long lmin = Math.min(steSize - posStart, lenStart);
                    // lmin never exceeds 1<<24, so narrowing it to int cannot truncate.
                    byte bb[] = new byte[new Long(lmin).intValue()];
                    MappedByteBuffer map = fc.map(FileChannel.MapMode.READ_ONLY, posStart, lmin);
                    for (int i = 0; i < lmin; i++) {
                        bb[i] = map.get(i);
                    }
                    // Each chunk is written as its length and then its bytes, and the receiver
                    // depends on this framing.
                    oos.writeInt(bb.length);
                    oos.flush();
                    oos.write(bb);
                    oos.flush();
                    posStart += lmin;
                    // The mapping is released on each round, so only one chunk is mapped at a
                    // time.
                    CubeUtils.un_map(map);
                }
                oos.writeInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fc != null) {
                        fc.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            BIClusterUtils.writeObject(false, oos);
        }

    }

    /**
     * Comparing canonical paths resolves ".." segments and links. The separator-terminated prefix
     * stops a sibling directory whose name merely starts with the base name from counting as
     * inside.
     */
    private static boolean isInside(String basePath, File file) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, so the caller answers false.
            return false;
        }
    }

}
