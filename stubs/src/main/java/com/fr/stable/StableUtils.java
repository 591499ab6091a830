// Stand-in for the host's path and folder helpers.
package com.fr.stable;

public class StableUtils {

    private StableUtils() {
    }

    /**
     * 用"/"连接路径, 去掉重复的分隔符, 跳过空的部分
     */
    public static String pathJoin(String... paths) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < paths.length; i++) {
            if (StringUtils.isEmpty(paths[i])) {
                continue;
            }
            String part = paths[i].replace('\\', '/');
            if (sb.length() > 0) {
                boolean endsWithSlash = sb.charAt(sb.length() - 1) == '/';
                if (endsWithSlash && part.startsWith("/")) {
                    part = part.substring(1);
                } else if (!endsWithSlash && !part.startsWith("/")) {
                    sb.append('/');
                }
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * 建好文件夹(连同上级), 已有或建成时返回true
     */
    public static boolean mkdirs(java.io.File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }
}
