/*
 * Reads a date column stored as one long of milliseconds per row, with Long.MIN_VALUE marking a
 * row that has no date, and turns it into groupings. The constructor opens the long file and loads
 * the stored maximum and minimum. Each grouping method scans every row and gives each distinct
 * calendar value a dense number in first-seen order. It records that number per row, using -1 for
 * empty rows, and hands both to createMap, which builds one GroupValueIndex per value and sorts
 * the keys with DateMappedList.cc. Calendar fields follow the JVM's default time zone.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.DateMappedList;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.read.LongNIOReader;
import com.fr.general.DateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
    存放相应的日期的影射
 */
public class DateReadMappedList implements NIOReader<Date> {
    private LongNIOReader lml;
    private String basePath;
    private String columnName;
    private long rowCount;
    /**
     * Both stay 0 when the max/min file has fewer than two lines.
     */
    private long maxDate = 0;
    private long minDate = 0;

    public DateReadMappedList(String basePath, String columnName, long rowCount) {
        this.basePath = basePath;
        this.columnName = columnName;
        this.rowCount = rowCount;
        // The long file's name comes from DateWriteMappedList.createDateGroupPath with the "_date"
        // suffix, so it must match what that writer produced.
        File file = new File(basePath, DateWriteMappedList.createDateGroupPath(columnName, "_date"));
        lml = new LongNIOReader(file);
        loadOtherValue();

    }

    /**
     * month is zero-based as Calendar.MONTH gives it: 0-2 give season 1 and 3-5 give season 2, so
     * August (7) gives 7/3+1 = 3.
     */
    public static int getSeason(int month) {
        return month / 3 + 1;
    }

    /**
     * Counts whole 7-day spans from firstDay: firstDay 1 and day 6 give 6/7+1 = 1, while day 7
     * gives 7/7+1 = 2.
     */
    public static int getWeekOfSeason(int firstDay, int day) {
        return (day - firstDay + 1) / 7 + 1;
    }

    /**
     * n = month % 3 is how many earlier months are summed. Month 5 gives n = 2, which adds
     * DateUtils.getMonthMaxDays for month-1 and month-2 and then day.
     */
    public static int getDayOfSeason(int year, int month, int day) {
        int n = month % 3;
        int total = 0;
        int monthT = month;
        for (int i = 0; i < n; i++) {
            total += DateUtils.getMonthMaxDays(year, monthT - 1);
            monthT--;
        }
        return total + day;
    }

    //将需要用到的值加载到内存中来  比如:最大日期 最小日期
    private void loadOtherValue() {
        // The first line is parsed as the maximum and the second as the minimum, both as longs.
        File file = new File(basePath, "index_" + columnName + "max_min_value" + ".fcube");
        List list = com.fr.bi.cube.engine.io.CubeUtils.readFileByLines(file);
        if (list.size() > 1) {
            maxDate = Long.parseLong((String) list.get(0));
            minDate = Long.parseLong((String) list.get(1));
        }
    }

    public void deleteUselessFiles() {
    }

    /**
     * After this call lml is null, so the object must not be read again.
     */
    public void clear() {
        if (lml != null) {
            lml.clear();
            lml = null;
        }
        deleteUselessFiles();
    }

    /**
     * Returns the raw stored long, including Long.MIN_VALUE for empty rows.
     */
    public long getDate(long index) {
        return lml.get(index);
    }

    public TreeMap getYearMap() {
        IntList extraList = new IntList((int) rowCount);
        LinkedHashMap<Integer, Integer> hashMap = new LinkedHashMap<Integer, Integer>();
        for (int i = 0; i < rowCount; i++) {
            long dateLong = lml.get(i);
            // Rows holding 2019, 2020, empty and 2019 give the keys {2019→0, 2020→1} and the row
            // list 0, 1, -1, 0.
            if (dateLong != Long.MIN_VALUE) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(dateLong));
                int year = calendar.get(Calendar.YEAR);
                Integer yearObj = new Integer(year);
                Integer integer = hashMap.get(yearObj);
                if (integer == null) {
                    // A new key takes the next free number, hashMap.size(), so the numbers run
                    // 0..n-1 with no gaps and createMap can use them as array positions.
                    integer = new Integer(hashMap.size());
                    hashMap.put(yearObj, integer);
                }
                extraList.add(integer.intValue());
            } else {
                extraList.add(-1);
            }
        }
        return createMap(hashMap, extraList);
    }

    private TreeMap createMap(LinkedHashMap hashMap, IntList extraList) {
        // Builds one GroupValueIndex per group number from the per-row numbers over rowCount rows.
        GroupValueIndex[] groupValueIndices = CubeUtils.createGroupVauleIndexBySimpleIndex(hashMap.size(), extraList, rowCount);
        // The row list is emptied once the indices exist, so callers must not read it afterwards.
        extraList.clear();
        // Keys are re-sorted by DateMappedList.cc, so the result order need not match the
        // first-seen order of the LinkedHashMap.
        TreeMap treeMap = new TreeMap(DateMappedList.cc);
        Iterator<Map.Entry> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            GroupValueIndex gvi = groupValueIndices[(Integer) entry.getValue()];
            treeMap.put(entry.getKey(), gvi);
        }
        return treeMap;
    }

    public TreeMap getSeasonMap() {
        IntList extraList = new IntList((int) rowCount);
        LinkedHashMap<Integer, Integer> hashMap = new LinkedHashMap<Integer, Integer>();

        for (int i = 0; i < rowCount; i++) {
            long dateLong = lml.get(i);
            if (dateLong != Long.MIN_VALUE) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(dateLong));
                int month = calendar.get(Calendar.MONTH);
                // Converts the zero-based month into a season from 1 to 4 before it is used as the
                // key.
                int season = getSeason(month);
                Integer seasonObj = new Integer(season);
                Integer integer = hashMap.get(seasonObj);
                if (integer == null) {
                    integer = new Integer(hashMap.size());
                    hashMap.put(seasonObj, integer);
                }
                extraList.add(integer.intValue());
            } else {
                extraList.add(-1);
            }
        }
        return createMap(hashMap, extraList);
    }

    public TreeMap getMonthMap() {
        IntList extraList = new IntList((int) rowCount);
        LinkedHashMap<Integer, Integer> hashMap = new LinkedHashMap<Integer, Integer>();

        for (int i = 0; i < rowCount; i++) {
            long dateLong = lml.get(i);
            if (dateLong != Long.MIN_VALUE) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(dateLong));
                // Keys are the zero-based Calendar.MONTH values, so January is 0.
                int month = calendar.get(Calendar.MONTH);
                Integer dayObj = new Integer(month);
                Integer integer = hashMap.get(dayObj);
                if (integer == null) {
                    integer = new Integer(hashMap.size());
                    hashMap.put(dayObj, integer);
                }
                extraList.add(integer.intValue());
            } else {
                extraList.add(-1);
            }

        }
        return createMap(hashMap, extraList);
    }

    /**
     * Operation 0 gives the day of the month (1-31) and 1 gives Calendar.DAY_OF_WEEK (1 = Sunday
     * to 7 = Saturday). Any other value falls back to 1 through the recursive call.
     */
    private int createDayValue(Calendar calendar, int operation) {
        int day = -1;
        switch (operation) {
            case 0: {
                day = calendar.get(Calendar.DAY_OF_MONTH);
                break;
            }
            case 1: {
                day = calendar.get(Calendar.DAY_OF_WEEK);
                break;
            }
            default: {
                day = this.createDayValue(calendar, 1);
            }
        }
        return day;
    }

    //operation 0为每月的第几天,1为星期几
    public TreeMap[] getDayMap() {
        // Slot 0 groups by day of month and slot 1 by weekday. The loop index doubles as the
        // createDayValue operation, so every row is read once per slot.
        TreeMap[] treeMaps = new TreeMap[2];
        int l = treeMaps.length;
        for (int i = 0; i < l; i++) {
            IntList extraList = new IntList((int) rowCount);
            LinkedHashMap<Integer, Integer> hashMap = new LinkedHashMap<Integer, Integer>();

            for (int ii = 0; ii < rowCount; ii++) {
                long dateLong = lml.get(ii);
                if (dateLong != Long.MIN_VALUE) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(dateLong));
                    int day = createDayValue(calendar, i);
                    Integer dayObj = new Integer(day);
                    Integer integer = hashMap.get(dayObj);
                    if (integer == null) {
                        integer = new Integer(hashMap.size());
                        hashMap.put(dayObj, integer);
                    }
                    extraList.add(integer.intValue());
                } else {
                    extraList.add(-1);
                }
            }
            treeMaps[i] = createMap(hashMap, extraList);
        }
        return treeMaps;
    }

    public long getMaxDatelong() {
        return this.maxDate;
    }

    public long getMinDatelong() {
        return this.minDate;
    }

    public long getRowCount() {
        return rowCount;
    }

    @Override
    public Date get(long index) {
        long dateLong = lml.get(index);
        // Empty rows come back as null instead of a Date.
        return dateLong == Long.MIN_VALUE ? null : new Date(dateLong);
    }

    @Override
    public void delete() {
        clear();
    }

    /**
     * 查看空值对应的GroupValueIndex
     */
    public GroupValueIndex getNullDate() {
        // Collects row numbers rather than group numbers: one entry for each row whose stored
        // value is Long.MIN_VALUE.
        IntList extraList = new IntList((int) rowCount);
        for (int i = 0; i < rowCount; i++) {
            if (lml.get(i) == Long.MIN_VALUE) {
                extraList.add(i);
            }
        }
        // Builds an index over rowCount rows from those row numbers.
        return LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, extraList.toArray());
    }
}
