// Stand-in for the host's formula value of a cell, such as "=SUM(B2)".
package com.fr.base;

public class Formula {

    private String content;

    public Formula(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String toString() {
        return content;
    }
}
