// Stand-in for the host's paged result block.
package com.fr.report.poly;

public class PageECBlock extends ResultECBlock {

    public PageECBlock() {
        super(null);
    }
}
