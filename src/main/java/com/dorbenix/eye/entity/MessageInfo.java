/*
 * Represents one pushed alarm message, copied field by field from a player-library push record
 * when it is built. Its time string fulfils BaseItem.getTime, and setters let callers overwrite
 * any copied value afterwards.
 */
package com.dorbenix.eye.entity;

import com.Player.Source.TAlarmPushInfor;

import java.io.Serializable;

/**
 * 推送消息
 */
public class MessageInfo extends BaseItem implements Serializable {
	private static final long serialVersionUID = -4826959073341616431L;
	/**
	 * Public and never assigned by the constructor, so it stays null until a caller sets it.
	 */
	public String YM;
	
	private int state;
	private String name;
	private String id;
	private String message;
	private int type;
	private String time;
	private String alarmId;
	
	/**
	 * Zero until setSection is called, since the constructor does not copy it.
	 */
	private int section;

	/**
	 * Copies seven values from the push record; later field changes on that record are not
	 * reflected here.
	 */
	public MessageInfo(TAlarmPushInfor alarmPushInfo) {
		this.state   =   alarmPushInfo.iAlarmState;
		this.name  =   alarmPushInfo.sDevName;
		this.id =   alarmPushInfo.sDevId;
		this.message =   alarmPushInfo.sAlarmInfo;
		this.type    =   alarmPushInfo.iAlarmType;
		this.time    =   alarmPushInfo.tAlarmTime;
		this.alarmId =   alarmPushInfo.sAlarmRecordId;
	}

	public String getAlarmId() {
		return alarmId;
	}


	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}
	
	public int getState() {
		return state;
	}

	@Override
	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}
	
	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public int getSection() {
		return section;
	}
	
	public void setSection(int section) {
		this.section = section;
	}
	/**
	 * Leaves out YM and section.
	 */
	@Override
	public String toString() {
		return "MessageInfo [alarmId=" + alarmId + ", id=" + id + ", message="
				+ message + ", name=" + name + ", state=" + state + ", time="
				+ time + ", type=" + type + "]";
	}

}
