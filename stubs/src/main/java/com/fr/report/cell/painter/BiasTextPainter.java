// Stand-in for the host's diagonal header painter: the texts of a split corner cell, joined by '|'.
package com.fr.report.cell.painter;

import java.io.Serializable;

public class BiasTextPainter implements Serializable {

    private String text;

    public BiasTextPainter(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return text;
    }
}
