/*
 * Static registry of plug-ins keyed by getName, kept in registration order. Registering a plug-in
 * under an existing name replaces the earlier one. plateNameIterator walks a copy of the names, so
 * later registrations cannot disturb an iteration in progress.
 */
package com.fr.fs;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 注册的平台插件, 按名字
 */
public class PlateFactory {

    private static final Map<String, Plate> PLATES = new LinkedHashMap<String, Plate>();

    private PlateFactory() {
    }

    public static synchronized void registerPlate(Plate plate) {
        PLATES.put(plate.getName(), plate);
    }

    public static synchronized Plate getPlate(String name) {
        return PLATES.get(name);
    }

    public static synchronized Iterator plateNameIterator() {
        return new java.util.ArrayList<String>(PLATES.keySet()).iterator();
    }
}
