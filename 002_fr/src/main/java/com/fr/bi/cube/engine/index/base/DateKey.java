/*
 * Holds five integer date parts (year, season, month, week, day) as one value key used to group,
 * filter, order and print dates. Parts are read and written by a numeric type code through set and
 * get, or copied with one part replaced through add. Keys compare part by part in year, season,
 * month, week, day order, and equals and hashCode use all five parts. The same parts round-trip
 * through JSON and XML attributes, while toFilterObject, toString(int) and
 * belongsToOrHasIntersection choose parts by a group code. Text output shows month + 1 and seasons
 * are derived as month / 3 + 1, so month counts from zero while season counts from one.
 */
package com.fr.bi.cube.engine.index.base;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Set;

public class DateKey
           implements Comparable, JSONParser, Serializable, XMLable {
    private static final long serialVersionUID = 8690947797167165430L;
    private int year;
    private int season;
    private int month;
    private int week;
    private int day;
    
    /**
     * Leaves every part at 0, so set, parseJSON or readXML is expected to fill the key afterwards.
     */
    public DateKey() {

    }
    
    /**
     * Called only by the copy methods below, when clone throws.
     */
    private DateKey(int year, int season, int month, int week, int day) {
        this.year = year;
        this.season = season;
        this.month = month;
        this.week = week;
        this.day = day;
    }
    
    // type: 0 year, 1 season, 2 month, 3 week, 4 day
    public void set(int type, int value) {
        // A type code outside 0 to 4 matches no case and leaves the key unchanged.
        switch (type) {
            case 0:
                year = value;
                break;
            case 1:
                season = value;
                break;
            case 2:
                month = value;
                break;
            case 3:
                week = value;
                break;
            case 4:
                day = value;
                break;
        }
    }
    
    public int get(int type) {
        switch (type) {
            case 0:
                return year;
            case 1:
                return season;
            case 2:
                return month;
            case 3:
                return week;
            case 4:
                return day;
        }
        
        // Returned for any type code outside 0 to 4.
        return -1;
    }
    
    /**
     * Returns a copy with only the year replaced and leaves this key untouched. If clone throws
     * CloneNotSupportedException, the constructor builds the same copy, so both paths give equal
     * results.
     */
    private DateKey setYear(int year) {
        DateKey newKey;
        try {
            newKey = (DateKey) this.clone();
            newKey.year = year;
            return newKey;
        } catch (CloneNotSupportedException e) {
            return new DateKey(year, this.season, this.month, this.week, this.day);
        }
    }
    
    /**
     * Same copy-and-replace pattern as setYear, for the season part.
     */
    private DateKey setSeason(int season) {
        DateKey newKey;
        try {
            newKey = (DateKey) this.clone();
            newKey.season = season;
            return newKey;
        } catch (CloneNotSupportedException e) {
            return new DateKey(year, season, this.month, this.week, this.day);
        }
    }
    
    private DateKey setMonth(int month) {
        DateKey newKey;
        try {
            newKey = (DateKey) this.clone();
            newKey.month = month;
            return newKey;
        } catch (CloneNotSupportedException e) {
            return new DateKey(year, this.season, month, this.week, this.day);
        }
    }
    
    private DateKey setWeek(int week) {
        DateKey newKey;
        try {
            newKey = (DateKey) this.clone();
            newKey.week = week;
            return newKey;
        } catch (CloneNotSupportedException e) {
            return new DateKey(this.year, this.season, this.month, week, this.day);
        }
    }
    
    private DateKey setDay(int day) {
        DateKey newKey;
        try {
            newKey = (DateKey) this.clone();
            newKey.day = day;
            return newKey;
        } catch (CloneNotSupportedException e) {
            return new DateKey(this.year, this.season, this.month, this.week, day);
        }
    }

    /**
     * Sets the chosen part to value in a copy rather than adding to it: add(3, 2) on a key with
     * month 7 gives month 3 with the other parts unchanged. A type outside 0 to 4 returns null.
     */
    public DateKey add(int value, int type) {
        switch (type) {
            case 0:
                return setYear(value);
            case 1:
                return setSeason(value);
            case 2:
                return setMonth(value);
            case 3:
                return setWeek(value);
            case 4:
                return setDay(value);
        }
        
        return null;
    }

    // group: 0 year-month-day, 1 year, 2 season, 3 month, 4 week
    public JSONObject toFilterObject(int group) {
        JSONObject filterValue = new JSONObject();
        // Only the parts used by the group are put. An unknown group yields an empty object, and a
        // JSONException is swallowed, so the object may be partly filled.
        try {
            switch (group) {
                case 0:
                    filterValue.put("year", year);
                    filterValue.put("month", month);
                    filterValue.put("day", day);
                    break;
                case 1:
                    filterValue.put("year", year);
                    break;
                case 2:
                    filterValue.put("season", season);
                    break;
                case 3:
                    filterValue.put("month", month);
                    break;
                case 4:
                    filterValue.put("week", week);
                    break;
            }
        } catch (JSONException e) {
        }
        return filterValue;
    }
    
    /**
     * Level codes follow the group codes of toFilterObject, and an unknown level gives an empty
     * string. Month is printed plus one (stored month 0 prints as 1), while season and day print
     * as stored.
     */
    public String toString(int level) {
        StringBuffer sb = new StringBuffer();
        switch (level) {
            case 0:
                sb.append(year).append("年");
                sb.append(month + 1).append("月");
                sb.append(day).append("日");
                break;
            case 1:
                sb.append(year).append("年");
                break;
            case 2:
                sb.append("第").append(season).append("季度");
                break;
            case 3:
                sb.append(month + 1).append("月份");
                break;
            case 4:
                sb.append("星期").append(CubeUtils.getWeekString(week));
                break;
        }
        return sb.toString();
    }
    
    /**
     * Prints all five parts, including parts the key's grouping does not use.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(year).append("年");
        sb.append(season).append("季度");
        sb.append(month + 1).append("月份");
        sb.append("星期").append(CubeUtils.getWeekString(week));
        sb.append(day).append("天");
        return sb.toString();
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Mixes the same five parts that equals compares, so equal keys always hash equally.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + day;
        result = prime * result + season;
        result = prime * result + month;
        result = prime * result + week;
        result = prime * result + year;
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateKey other = (DateKey) obj;
        if (day != other.day)
            return false;
        if (season != other.season)
            return false;
        if (month != other.month)
            return false;
        if (week != other.week)
            return false;
        if (year != other.year)
            return false;
        return true;
    }
    
    /**
     * Casting throws ClassCastException for anything but a DateKey. Year decides first: a key with
     * year 2020 and season 1 is greater than one with year 2019 and season 4, so the result is 1.
     */
    public int compareTo(Object o) {
        DateKey typed = (DateKey) o;
        if (year > typed.year) {
            return 1;
        } else if (year < typed.year) {
            return -1;
        }
        if (season > typed.season) {
            return 1;
        } else if (season < typed.season) {
            return -1;
        }
        if (month > typed.month) {
            return 1;
        } else if (month < typed.month) {
            return -1;
        }
        if (week > typed.week) {
            return 1;
        } else if (week < typed.week) {
            return -1;
        }
        if (day > typed.day) {
            return 1;
        } else if (day < typed.day) {
            return -1;
        }
        return 0;
    }
    
    public boolean smallThan(DateKey end) {
        // compareTo returns only -1, 0 or 1, so this is true when the key is less than or equal to
        // end, making the range end inclusive.
        return compareTo(end) < 1;
    }
    
    public boolean largeThan(DateKey begin) {
        // True when the key is greater than or equal to begin, so the range start is inclusive as
        // well.
        return compareTo(begin) > -1;
    }
    
    public boolean notInYears(Set years) {
        // The year is boxed as an Integer, so the set must hold Integer elements; a Long of the
        // same value is not equal and would count as not contained.
        return !years.contains(new Integer(year));
    }
    
    public boolean notInSeasons(Set seasons) {
        return !seasons.contains(new Integer(season));
    }
    
    public boolean notInMonths(Set months) {
        return !months.contains(new Integer(month));
    }
    
    /**
     * Only keys present in the object overwrite parts. Absent keys keep their current values, so
     * parsing into a reused key can mix old and new parts.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("year")) {
            year = jo.getInt("year");
        }
        if (jo.has("season")) {
            season = jo.getInt("season");
        }
        if (jo.has("month")) {
            month = jo.getInt("month");
        }
        if (jo.has("week")) {
            week = jo.getInt("week");
        }
        if (jo.has("day")) {
            day = jo.getInt("day");
        }
    }
    
    public void writeXML(XMLPrintWriter writer) {
        // Every part is written as an attribute before end() closes the element.
        writer.attr("year", year)
                .attr("season", season)
                .attr("month", month)
                .attr("week", week)
                .attr("day", day)
                .end();
    }
    
    public void readXML(XMLableReader reader) {
        // A missing attribute reads as 0, so unlike parseJSON this resets every part.
        year = reader.getAttrAsInt("year", 0);
        season = reader.getAttrAsInt("season", 0);
        month = reader.getAttrAsInt("month", 0);
        week = reader.getAttrAsInt("week", 0);
        day = reader.getAttrAsInt("day", 0);
    }
    
    // groups: 0 year-month-day, 1 year, 2 season, 3 month
    public boolean belongsToOrHasIntersection(int group, DateKey superKey, int superGroup) {
        // With equal groups, all five parts must match, not only the parts that group uses.
        if (superGroup == group) {
            return year == superKey.year &&
                    season == superKey.season &&
                    month == superKey.month &&
                    week == superKey.week &&
                    day == superKey.day;
        }
        // Year and year-month-day keys must share the year. Keys of the other groups hold no year,
        // so they count as intersecting.
        if (superGroup == 1) {
            if (group == 1 || group == 0) {
                return year == superKey.year;
            } else {
                return true;
            }
        }
        if (superGroup == 2) {
            if (group == 2) {
                return season == superKey.season;
            } else if (group == 3) {
                // Maps the zero-based month to its season, for example month 4 gives 4 / 3 + 1 =
                // 2.
                return (month / 3 + 1) == superKey.season;
            }
            // Year, year-month-day and week keys are not compared against a season and count as
            // intersecting.
            return true;
        }
        if (superGroup == 3) {
            if (group == 3 || group == 0) {
                return month == superKey.month;
            } else if (group == 2) {
                // The reverse mapping applies here: a super month 11 gives 11 / 3 + 1 = 4, so only
                // season 4 matches.
                return season == (superKey.month / 3 + 1);
            }
            return true;
        }
        // A year or year-month-day key intersects a year-month-day super key when the years match;
        // month and day are not compared.
        if (superGroup == 0) {
            if (group == 1 || group == 0) {
                if (year != superKey.year) {
                    return false;
                }
            } else {
                // 其他分组与年月日分组没有交集
                return false;
            }
            if (group == 3) {
                if (month != superKey.month) {
                    return false;
                }
            }
            if (group == 2) {
                if (season != (superKey.month / 3 + 1)) {
                    return false;
                }
            }
            return true;
        }
        // An unknown super group is treated as intersecting.
        return true;
    }
    
}
