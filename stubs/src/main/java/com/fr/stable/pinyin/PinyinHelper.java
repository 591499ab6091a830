// Stand-in for the host's pinyin helper, over pinyin4j: the first letters of a text's pinyin.
package com.fr.stable.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinHelper {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private PinyinHelper() {
    }

    /**
     * 汉字取拼音首字母, 其他字符照抄
     */
    public static String getShortPinyin(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] py = null;
            try {
                py = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (Exception e) {
                py = null;
            }
            sb.append(py != null && py.length > 0 && py[0].length() > 0 ? py[0].charAt(0) : c);
        }
        return sb.toString();
    }
}
