// Stand-in for the host's XML reading contract: an object fed the attributes and child nodes of its element.
package com.fr.stable.xml;

public interface XMLReadable {

    /**
     * 读元素: 先以isAttr()调用一次, 再对每个子节点以isChildNode()调用一次
     */
    void readXML(XMLableReader reader);
}
