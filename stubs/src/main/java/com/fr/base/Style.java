// Stand-in for the host's cell style: only the value format and the alignment, no painting.
package com.fr.base;

import java.io.Serializable;
import java.text.Format;

public class Style implements Serializable {

    public static final Style DEFAULT_STYLE = new Style(null, 0);

    /**
     * 水平对齐: 0 默认, 2 左, 4 右
     */
    private int horizontalAlignment;
    private Format format;

    private Style(Format format, int horizontalAlignment) {
        this.format = format;
        this.horizontalAlignment = horizontalAlignment;
    }

    public Style deriveFormat(Format format) {
        return new Style(format, horizontalAlignment);
    }

    public Style deriveHorizontalAlignment(int horizontalAlignment) {
        return new Style(format, horizontalAlignment);
    }

    /**
     * 值按格式写成文字
     */
    public String formatValue(Object value) {
        if (value == null) {
            return "";
        }
        if (format != null && value instanceof Number) {
            return format.format(value);
        }
        return value.toString();
    }
}
