/*
 * Plain data holder for one collected record. The one-argument constructor stamps it with
 * MEUtils.timestamp(), and id stays 0 until setId stores the row number.
 */
package com.qualemex.sdk.model;

import com.qualemex.sdk.utils.MEUtils;

/**
 * 一条数据收集记录，存于dcbean表：id为行号，timestamp为记录时间（秒），info为记录内容
 */
public class DCBean {
    private int id;
    private String timestamp;
    private String info;

    /**
     * Leaves all fields at their defaults so a record read from storage can be filled through the
     * setters.
     */
    public DCBean() {
    }

    /**
     * 以当前时间记录
     */
    public DCBean(String info) {
        this(MEUtils.timestamp(), info);
    }

    public DCBean(String timestamp, String info) {
        this.timestamp = timestamp;
        this.info = info;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
