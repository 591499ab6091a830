package com.fr.fs.schedule.trigger;

import com.fr.third.org.quartz.Trigger;

/**
 * 任务什么时候执行
 */
public interface ITrigger {

    /**
     * 设置不对时抛出异常
     */
    Trigger createTrigger(String name, String group) throws Exception;
}
