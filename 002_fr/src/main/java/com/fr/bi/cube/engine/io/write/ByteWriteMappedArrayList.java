/*
 * Writes single bytes at long positions into a store split into memory-mapped pages of PAGE_SIZE
 * bytes, with 2^MAX_SINGLE_FILE_PART_SIZE pages per file. ByteReadMappedArrayList reads the same
 * layout through these constants. add maps the page for the position, opening or creating the
 * right file first, and keeps one page mapped until a different page is written. total_size marks
 * where appendAnIntValue writes next, and getAllWrittenBytesAsInts reads the bytes back as
 * big-endian ints through a reader.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.ByteReadMappedArrayList;
import com.fr.bi.cube.engine.newio.NIOWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ByteWriteMappedArrayList implements NIOWriter<Byte> {
    private long total_size;
    /**
     * PAGE_STEP 22 gives pages of 4,194,304 bytes and an in-page mask of 4,194,303. These public
     * static values set the file layout for reader and writer alike, so changing them moves where
     * existing data is looked for.
     */
    public static long PAGE_STEP = 22L;
    public static long PAGE_SIZE = 1 << PAGE_STEP;// 每次建立缓冲池的大小
    public static long PAGE_MODE_TO_AND_VALUE = PAGE_SIZE - 1;// 页内偏移的掩码
    /**
     * Adds 9 more bits of page number per file, which gives 512 pages, 2^31 bytes per file and a
     * MAX_SINGLE_FILE_PART_MOVE_ALL of 31.
     */
    public static long MAX_SINGLE_FILE_PART_SIZE = 9;
    public static long MAX_SINGLE_FILE_PART_MOVE_ALL = PAGE_STEP + MAX_SINGLE_FILE_PART_SIZE;
    private File baseFile;
    private FileChannel fc;
    private MappedByteBuffer buffer;
    private long currentIndex = -1;
    private long file_index = -1;
    private static long STEP = 1L;

    public ByteWriteMappedArrayList(File baseFile) {
        this.baseFile = baseFile;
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
            CubeUtils.un_map(buffer);
            buffer = null;
        }
    }

    public void save() {
    }

    public void add(long index, Byte integer) {
        if (integer != null) {
            initBuffer(index);
            // Set to the last written position plus one rather than a maximum, so writing an
            // earlier position after a later one lowers it. Null values are skipped and leave it
            // unchanged.
            total_size = index + STEP;
            int value = (int) (index & PAGE_MODE_TO_AND_VALUE);
            buffer.put(value, integer);
        }
    }


    /**
     * Each byte goes to the current getTotalSize(), which add advances by one, so 0x01020304 lands
     * as 01 02 03 04 at the next four positions.
     */
    public void appendAnIntValue(int a) {
        byte[] bytes = intToBytes(a);
        for (int i = 0; i < bytes.length; i++) {
            add(getTotalSize(), (byte) bytes[i]);
        }
    }

    private void initBuffer(long index) {
        long pageIndex = index >> (int) PAGE_STEP;
        if (pageIndex != currentIndex || buffer == null) {
            long fileIndex = pageIndex >> (int) MAX_SINGLE_FILE_PART_SIZE;
            initFile(fileIndex);
            // 以下为文件关联管道操作
            try {
                if (buffer != null) {
                    CubeUtils.un_map(buffer);
                    buffer = null;
                }
                long offset = (pageIndex << (int) PAGE_STEP) - (fileIndex << (int) MAX_SINGLE_FILE_PART_MOVE_ALL);
                // A READ_WRITE mapping of a full page grows the file to cover that page when the
                // file is shorter.
                buffer = fc.map(FileChannel.MapMode.READ_WRITE, offset, PAGE_SIZE);
                currentIndex = pageIndex;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 关联的文件不一定是this.baseFile,按文件序号拆分为多个文件读写
     * */
    private void initFile(long file_index) {

        if (file_index != this.file_index) {
            RandomAccessFile s = null;
            File baseFile = file_index == 0L ?
                    this.baseFile :
                    new File(this.baseFile.getAbsolutePath() + "_" + file_index);
            clear();
            try {
                // Missing part files are created empty, and mapping a page later sets their size.
                if (!baseFile.exists()) {
                    baseFile.createNewFile();
                }
                s = new RandomAccessFile(baseFile, "rw");
                fc = s.getChannel();
            } catch (FileNotFoundException ignored) {
            } catch (IOException e) {
            }
            this.file_index = file_index;
        }

    }

    public long getTotalSize() {
        return total_size;
    }


    /**
     * 将写入的字节每4个组成一个int返回
     */
    public int[] getAllWrittenBytesAsInts() {
        ByteReadMappedArrayList reader = new ByteReadMappedArrayList(baseFile);
        // Only whole groups of four are read, so a total size of 10 gives 2 ints and leaves bytes
        // 8 and 9 out.
        int[] result = new int[(int) (getTotalSize() >> 2)];
        int i = 0;
        while (i + 4 <= getTotalSize()) {
            result[i >> 2] = bytesToInt(new byte[]{reader.get(i), reader.get(i + 1), reader.get(i + 2), reader.get(i + 3)});
            i += 4;
        }
        // Releases the reader's channel and mapping.
        reader.clear();
        return result;
    }

    private static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Most significant byte first: i = 0 takes bits 24-31.
            b[i] = (byte) (n >>> (24 - i * 8));
        }
        return b;
    }

    private static int bytesToInt(byte[] bs) {
        int n = 0;
        for (int i = 0; i < 4; i++) {
            n <<= 8;
            // Masking with 0xFF stops sign extension, so byte 0x80 adds 128 instead of setting all
            // the high bits.
            n |= bs[i] & 0xFF;
        }
        return n;
    }

    @Override
    public File getBaseFile() {
        return baseFile;
    }
}
