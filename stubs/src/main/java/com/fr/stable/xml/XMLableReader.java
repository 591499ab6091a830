// Stand-in for the host's XML reader: walks a parsed document and feeds each element to an XMLReadable.
package com.fr.stable.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLableReader {

    private Element element;
    private boolean attr;

    private XMLableReader(Element element, boolean attr) {
        this.element = element;
        this.attr = attr;
    }

    /**
     * 读入流, 返回指向根元素的读取器; 流为空或不是xml时返回null
     */
    public static XMLableReader create(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            return new XMLableReader(root, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 把当前元素交给readable: 先是属性, 再逐个子元素
     */
    public void readXMLObject(XMLReadable readable) {
        readable.readXML(new XMLableReader(element, true));
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                readable.readXML(new XMLableReader((Element) child, false));
            }
        }
    }

    public boolean isAttr() {
        return attr;
    }

    public boolean isChildNode() {
        return !attr;
    }

    public String getTagName() {
        return element.getTagName();
    }

    public String getElementValue() {
        return element.getTextContent();
    }

    public String getAttrAsString(String name, String defaultValue) {
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        try {
            return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name)) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getAttrAsLong(String name, long defaultValue) {
        try {
            return element.hasAttribute(name) ? Long.parseLong(element.getAttribute(name)) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        return element.hasAttribute(name) ? Boolean.valueOf(element.getAttribute(name)).booleanValue() : defaultValue;
    }
}
