// Stand-in for the host's growable list of ints.
package com.fr.cache.list;

public class IntList {

    private int[] data;
    private int size;

    public IntList(int capacity) {
        data = new int[Math.max(capacity, 1)];
    }

    public void add(int value) {
        if (size == data.length) {
            int[] bigger = new int[size * 2];
            System.arraycopy(data, 0, bigger, 0, size);
            data = bigger;
        }
        data[size++] = value;
    }

    public int get(int index) {
        check(index);
        return data[index];
    }

    public void set(int index, int value) {
        check(index);
        data[index] = value;
    }

    public int size() {
        return size;
    }

    private void check(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
    }

    /**
     * from到to(不含)的连续整数
     */
    public static int[] range(int from, int to) {
        int[] result = new int[Math.max(to - from, 0)];
        for (int i = 0; i < result.length; i++) {
            result[i] = from + i;
        }
        return result;
    }
}
