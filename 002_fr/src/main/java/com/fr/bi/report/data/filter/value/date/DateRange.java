/*
 * Holds an optional start and end date key parsed from JSON and compares ranges by value. Each
 * bound may be given as milliseconds or as an object of numeric settings, which the cube utilities
 * turn into a day key. A bound whose key is absent from the JSON stays null.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

public class DateRange implements JSONParser {

    private DateKey start;
    private DateKey end;

    public DateRange() {

    }

    public DateRange(DateKey start, DateKey end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Hash and equality use both bounds with null-safe checks, so two ranges with the same start
     * and end, including both null, are equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((end == null) ? 0 : end.hashCode());
        result = prime * result + ((start == null) ? 0 : start.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateRange other = (DateRange) obj;
        if (end == null) {
            if (other.end != null)
                return false;
        } else if (!end.equals(other.end))
            return false;
        if (start == null) {
            if (other.start != null)
                return false;
        } else if (!start.equals(other.start))
            return false;
        return true;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // An object bound with a number key goes to the three-argument helper. When number is 0,
        // its unit and type keys are not read, and the fixed values 4 and 0 are passed instead. An
        // object without number passes its unit and type to the two-argument helper. A plain value
        // is read as a long count of milliseconds.
        if (jo.has("start")) {
            Object obj = jo.get("start");
            if (obj instanceof JSONObject) {
                if (((JSONObject) obj).has("number")) {
                    int number = ((JSONObject) obj).getInt("number");
                    int unit = 4;
                    int day_of_week = 0;
                    if (number != 0) {
                        unit = ((JSONObject) obj).getInt("unit");
                        day_of_week = ((JSONObject) obj).getInt("type");
                    }
                    start = CubeUtils.getDayKeyFromVarible(number, unit, day_of_week);
                } else {
                    start = CubeUtils.getDayKeyFromVarible(((JSONObject) obj).getInt("unit"), ((JSONObject) obj).getInt("type"));
                }
            } else {
                start = CubeUtils.getDayKeyFormTimeInMillis(jo.getLong("start"));
            }
        }
        // The end bound follows the same rules as the start but is parsed on its own, so either
        // bound may be present without the other.
        if (jo.has("end")) {
            Object obj = jo.get("end");
            if (obj instanceof JSONObject) {
                if (((JSONObject) obj).has("number")) {
                    int number = ((JSONObject) obj).getInt("number");
                    int unit = 4;
                    int day_of_week = 0;
                    if (number != 0) {
                        unit = ((JSONObject) obj).getInt("unit");
                        day_of_week = ((JSONObject) obj).getInt("type");
                    }
                    end = CubeUtils.getDayKeyFromVarible(number, unit, day_of_week);
                } else {
                    end = CubeUtils.getDayKeyFromVarible(((JSONObject) obj).getInt("unit"), ((JSONObject) obj).getInt("type"));
                }
            } else {
                end = CubeUtils.getDayKeyFormTimeInMillis(jo.getLong("end"));
            }
        }
    }


    public final DateKey getStart() {
        return start;
    }

    public final DateKey getEnd() {
        return end;
    }
}
