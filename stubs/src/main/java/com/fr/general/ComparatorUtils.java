// Stand-in for the host's comparators: null-safe equality, and compare orders dates by time and version strings part by part.
package com.fr.general;

public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * 两个时间按先后; 其余比较版本号, 如"7.0.10"大于"7.0.3"; 数字部分按数值比较, 其余按字符串比较, 缺少的部分较小
     */
    public static int compare(Object o1, Object o2) {
        if (o1 instanceof java.util.Date && o2 instanceof java.util.Date) {
            // 时间按先后
            return ((java.util.Date) o1).compareTo((java.util.Date) o2);
        }
        String[] a = String.valueOf(o1).split("\\.");
        String[] b = String.valueOf(o2).split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int result = a[i].matches("\\d+") && b[i].matches("\\d+")
                    ? Long.valueOf(a[i]).compareTo(Long.valueOf(b[i])) : a[i].compareTo(b[i]);
            if (result != 0) {
                return result;
            }
        }
        return a.length - b.length;
    }

    /**
     * 两者都为null, 或equals时相等; 两个数组的元素都相等时相等
     */
    public static boolean equals(Object o1, Object o2) {
        if (o1 instanceof Object[] && o2 instanceof Object[]) {
            return java.util.Arrays.deepEquals((Object[]) o1, (Object[]) o2);
        }
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
