// Stand-in for the host's array helpers, handing on to commons-lang3.
package com.fr.stable;

public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean contains(long[] array, long value) {
        return org.apache.commons.lang3.ArrayUtils.contains(array, value);
    }

    public static long[] addAll(long[] array1, long[] array2) {
        return org.apache.commons.lang3.ArrayUtils.addAll(array1, array2);
    }

    /**
     * 结果的元素类型取第一个数组的
     */
    public static Object[] addAll(Object[] array1, Object[] array2) {
        return org.apache.commons.lang3.ArrayUtils.addAll(array1, array2);
    }
}
