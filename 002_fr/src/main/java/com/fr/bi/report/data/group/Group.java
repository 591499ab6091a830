/*
 * Contract for a grouping setting that is read from JSON, can be cloned, and reports whether it
 * defines any groups.
 */
package com.fr.bi.report.data.group;

import com.fr.json.JSONParser;

public interface Group extends JSONParser, Cloneable{
    boolean isNullGroup();
}
