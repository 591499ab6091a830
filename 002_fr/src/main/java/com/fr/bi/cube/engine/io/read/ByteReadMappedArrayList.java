/*
 * Reads single bytes by a long position from a byte store that is split into memory-mapped pages
 * of ByteWriteMappedArrayList.PAGE_SIZE bytes, with each run of 2^MAX_SINGLE_FILE_PART_SIZE pages
 * kept in its own file. Each get maps the page that holds the position, first switching to the
 * right file's channel if needed. It keeps that one page mapped until a position on another page
 * is asked for, so nearby reads reuse the same mapping. The layout constants come from the writer,
 * so both sides must agree on them.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.write.ByteWriteMappedArrayList;
import com.fr.bi.cube.engine.newio.NIOReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ByteReadMappedArrayList implements NIOReader<Byte> {
    private FileChannel fc;
    private MappedByteBuffer buffer;
    private long currentIndex = -1;
    private File baseFile;
    private long currentFileIndex = -1;

    public ByteReadMappedArrayList(File baseFile) {
        this.baseFile = baseFile;
    }

    /**
     * Synchronized because initBuffer replaces the shared channel and mapping. The in-page offset
     * is the low PAGE_STEP bits, so position 5,000,000 is byte 805,696 of page 1.
     */
    public synchronized Byte get(long index) {
        initBuffer(index);
        return buffer.get((int) (index & ByteWriteMappedArrayList.PAGE_MODE_TO_AND_VALUE));
    }

    public void clear() {
        try {
            if (fc != null) {
                fc.close();
                fc = null;
            }
        } catch (IOException ignore) {
        }
        if (buffer != null) {
            CubeUtils.doClean(buffer);
            buffer = null;
        }
    }

    private void initBuffer(long index) {
        long pageIndex = index >> (int) ByteWriteMappedArrayList.PAGE_STEP;
        if (pageIndex != currentIndex || buffer == null) {
            // With PAGE_STEP 22 and MAX_SINGLE_FILE_PART_SIZE 9, each file holds 512 pages (2^31
            // bytes). Position 2^31+10 gives page 512, file 1 and file offset 512*2^22 - 2^31 = 0.
            long fileIndex = pageIndex >> (int) ByteWriteMappedArrayList.MAX_SINGLE_FILE_PART_SIZE;
            initFile(fileIndex);
            // 以下为文件关联管道操作
            try {
                if (buffer != null) {
                    CubeUtils.doClean(buffer);
                    buffer = null;
                }
                long offset = (pageIndex << (int) ByteWriteMappedArrayList.PAGE_STEP) - (fileIndex << (int) ByteWriteMappedArrayList.MAX_SINGLE_FILE_PART_MOVE_ALL);
                buffer = fc.map(FileChannel.MapMode.READ_ONLY, offset, ByteWriteMappedArrayList.PAGE_SIZE);
                currentIndex = pageIndex;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initFile(long currentFileIndex) {

        if (currentFileIndex != this.currentFileIndex) {
            RandomAccessFile s = null;
            // File 0 is the base file itself, and later files append "_" and the number to its
            // path, the same naming the writer uses.
            File baseFile = currentFileIndex == 0L ?
                    this.baseFile :
                    new File(this.baseFile.getAbsolutePath() + "_" + currentFileIndex);
            // Closes the previous file's channel and drops its mapping before the next file is
            // opened.
            clear();
            try {
                s = new RandomAccessFile(baseFile, "r");
                fc = s.getChannel();
            } catch (FileNotFoundException ignored) {
            }
            this.currentFileIndex = currentFileIndex;
        }

    }

    @Override
    public void delete() {
        clear();
    }
}
