/*
 * A serializable record of one alarm: its event code, id, text, state and time, the device it came
 * from, and optional user, device-name and image fields. The constructor fills only six fields, so
 * dev_name, dev_parent_name, user_id, time and both images stay null until their setters run. It
 * extends TimedItem and overrides getTime to return the separate time field, not alarm_time.
 * section and YM are extra grouping values; section has accessors, while YM is public and read or
 * written directly.
 */
package com.taltalia.eye.device;

import java.io.Serializable;

public class AlarmRecord extends TimedItem implements Serializable{
    /**
     * Fixed serialization id; changing it makes previously serialized records fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -4826959073341616431L;

    private int alarm_event;
    private String alarm_id; //报警ID
    private String alarm_info; //报警内容
    private int alarm_state; //报警状态
    private String alarm_time; //报警时间
    private String dev_id; //报警设备ID
    private String dev_name; //报警设备名字
    private String dev_parent_name; //父设备名字
    private String user_id; //用户ID
    /**
     * Separate from alarm_time and the value getTime returns; the constructor never sets it.
     */
    private String time;
    private String alarm_big_img;
    private String alarm_small_img;

    /**
     * Unset int fields default to 0 and unset strings to null.
     */
    public AlarmRecord(int alarm_event, String alarm_id, String alarm_info, int alarm_state, String alarm_time, String dev_id) {
        this.alarm_event = alarm_event;
        this.alarm_id = alarm_id;
        this.alarm_info = alarm_info;
        this.alarm_state = alarm_state;
        this.alarm_time = alarm_time;
        this.dev_id = dev_id;
    }

    private int section;
    /**
     * Has no getter or setter here, so callers read and write it directly.
     */
    public String YM;

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getAlarm_big_img() {
        return alarm_big_img;
    }

    public int getAlarm_event() {
        return alarm_event;
    }

    public String getAlarm_id() {
        return alarm_id;
    }

    public String getAlarm_info() {
        return alarm_info;
    }

    public String getAlarm_small_img() {
        return alarm_small_img;
    }

    public int getAlarm_state() {
        return alarm_state;
    }

    public String getAlarm_time() {
        return alarm_time;
    }

    public String getDev_id() {
        return dev_id;
    }

    public String getDev_name() {
        return dev_name;
    }

    public String getDev_parent_name() {
        return dev_parent_name;
    }

    /**
     * Returns time, which stays null until setTime is called, even when alarm_time was set by the
     * constructor.
     */
    @Override
    public String getTime() {
        return time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAlarm_big_img(String alarm_big_img) {
        this.alarm_big_img = alarm_big_img;
    }

    public void setAlarm_event(int alarm_event) {
        this.alarm_event = alarm_event;
    }

    public void setAlarm_id(String alarm_id) {
        this.alarm_id = alarm_id;
    }

    public void setAlarm_info(String alarm_info) {
        this.alarm_info = alarm_info;
    }

    public void setAlarm_small_img(String alarm_small_img) {
        this.alarm_small_img = alarm_small_img;
    }

    public void setAlarm_state(int alarm_state) {
        this.alarm_state = alarm_state;
    }

    public void setAlarm_time(String alarm_time) {
        this.alarm_time = alarm_time;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public void setDev_parent_name(String dev_parent_name) {
        this.dev_parent_name = dev_parent_name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
