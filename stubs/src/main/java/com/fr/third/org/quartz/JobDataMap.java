// Stand-in for the scheduler's job data, handing on to Quartz's JobDataMap.
package com.fr.third.org.quartz;

import java.util.Map;

public class JobDataMap extends org.quartz.JobDataMap {

    public JobDataMap() {
    }

    public JobDataMap(Map map) {
        super(map);
    }
}
