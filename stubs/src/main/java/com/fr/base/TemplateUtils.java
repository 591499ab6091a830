// Stand-in for the host's template renderer: replaces ${key} with the map's value, an unknown key with nothing; render evaluates ${formula}.
package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateUtils {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    private TemplateUtils() {
    }

    /**
     * 按编码读入模板, 替换后写出
     */
    public static void dealWithTemplate(InputStream in, String encoding, PrintWriter writer, Map map) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Utils.copyBinaryTo(in, bytes);
        Matcher matcher = PLACEHOLDER.matcher(new String(bytes.toByteArray(), encoding));
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object value = map.get(matcher.group(1).trim());
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(sb);
        writer.write(sb.toString());
    }

    /**
     * 把文本里的${公式}换成计算器算出的值, 同render(text, 空map, calculator)
     */
    public static String render(String text, Calculator calculator) {
        return render(text, Collections.EMPTY_MAP, calculator);
    }

    /**
     * 文本里的${公式}换成它的值, 公式里的名字先查map; null文本返回null, 算不出的公式换成空
     */
    public static String render(String text, Map map, Calculator calculator) {
        if (text == null) {
            return null;
        }
        calculator.pushNameSpace(ParameterMapNameSpace.create(map));
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object value;
            try {
                value = calculator.evalValue(matcher.group(1).trim());
            } catch (UtilEvalError e) {
                value = null;
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
