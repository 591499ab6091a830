// Stand-in for the host's registry of box relations read from a template: which leaf box stands left, above or as parent of a cell.
package com.fr.xml;

import com.fr.report.core.box.LeafBoxElement;
import com.fr.stable.ColumnRow;

import java.util.HashMap;
import java.util.Map;

public class SynchronizedBoxRelation {

    private static final Map<String, LeafBoxElement> RELATIONS = new HashMap<String, LeafBoxElement>();

    private SynchronizedBoxRelation() {
    }

    public static void putLSB(ColumnRow cr, LeafBoxElement box) {
        put("LSB", cr, box);
    }

    public static void putUSB(ColumnRow cr, LeafBoxElement box) {
        put("USB", cr, box);
    }

    public static void putLPB(ColumnRow cr, LeafBoxElement box) {
        put("LPB", cr, box);
    }

    public static void putUPB(ColumnRow cr, LeafBoxElement box) {
        put("UPB", cr, box);
    }

    /**
     * kind为LSB, USB, LPB或UPB
     */
    public static synchronized LeafBoxElement get(String kind, ColumnRow cr) {
        return RELATIONS.get(kind + cr);
    }

    private static synchronized void put(String kind, ColumnRow cr, LeafBoxElement box) {
        RELATIONS.put(kind + cr, box);
    }
}
