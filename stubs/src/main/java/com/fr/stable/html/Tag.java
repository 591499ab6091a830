// Stand-in for the host's HTML tag builder: a name, attributes, text and child tags, written as HTML.
package com.fr.stable.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tag {

    private String name;
    private Map<String, String> attrs = new LinkedHashMap<String, String>();
    private List<Object> subs = new ArrayList<Object>();

    public Tag(String name) {
        this.name = name;
    }

    public Tag cls(String cls) {
        return attr("class", cls);
    }

    public Tag attr(String key, String value) {
        attrs.put(key, value);
        return this;
    }

    public Tag sub(Tag tag) {
        if (tag != null) {
            subs.add(tag);
        }
        return this;
    }

    /**
     * 文字, 转义后写出
     */
    public Tag text(String text) {
        subs.add(text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        return this;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("<").append(name);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(e.getValue().replace("\"", "&quot;")).append('"');
        }
        sb.append('>');
        for (Object o : subs) {
            sb.append(o);
        }
        return sb.append("</").append(name).append('>').toString();
    }

    public String toHtml() {
        return toString();
    }
}
