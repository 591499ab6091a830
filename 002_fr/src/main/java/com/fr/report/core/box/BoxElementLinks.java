/*
 * XML-readable base holding one block's links to its up and left lead blocks, its left and up
 * parent blocks, and its child blocks.
 */
package com.fr.report.core.box;

import com.fr.stable.xml.XMLReadable;

/**
 * 模板里记下的盒子之间的关系: 左、上的引导块和父块, 以及子块.
 */
public abstract class BoxElementLinks implements XMLReadable {

    protected BoxElementLinks upLeadBEB;
    protected BoxElementLinks leftLeadBEB;
    protected BoxElementLinks leftParBEB;
    protected BoxElementLinks upParBEB;
    protected BoxElementLinks[] sonBEBs;
}
