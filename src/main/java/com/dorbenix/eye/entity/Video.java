/*
 * Describes one playback session over a list of video files: the file list, a cursor into it,
 * start and end times, and seek and position state. next advances the cursor. getCurrentFile reads
 * the file at the cursor and caches it, and getName then prefers that cached file's name over the
 * stored name. Start and end times are stored as Date and handed out converted to the player
 * library's Date_Time.
 */
package com.dorbenix.eye.entity;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Video {

	private long id ;

	private String deviceid ;

	//视频类型1 本地多文件视频， 2远程多文件视频。
	private int type ;

	//视频名称
	private String name ;

	//远程视频一级目录  远程时eerid  本地时路径
	private String path ;

	//视频文件列表
	private List<TVideoFile> data = new ArrayList<TVideoFile>() ;

	//当前起始视频文件位置
	private int dataIndex ;

	//视频起始时间 开始播放时的开始时间
	private Date starttime ;

	//视频结束时间  结束播放时的结束时间
	private Date endtime ;

	//播放当前pos
	private long currentPos ;

	//跳转时间
	private long seek ;

	//录像类型
	private int recordType ;

	/**
	 * Set by getCurrentFile or setCurrentFile; once it is non-null, getName returns its FileName
	 * instead of name.
	 */
	private TVideoFile currentFile ;
	
	private boolean isNeedSeekToStart ;
	//标识是通过控制条发送时间seek
	private boolean isTimeNeedSeekToStart ;

	/**
	 * Values for the type field, matching its comment: 1 for local, 2 for remote.
	 */
	public final int LOCAL_VIDEO = 1 ;

	public final int REMOTE_VIDEO = 2 ;
	
	public boolean isTimeNeedSeekToStart() {
		return isTimeNeedSeekToStart;
	}

	public void setTimeNeedSeekToStart(boolean isTimeNeedSeekToStart) {
		this.isTimeNeedSeekToStart = isTimeNeedSeekToStart;
	}
	
	public boolean isNeedSeekToStart() {
		return isNeedSeekToStart;
	}

	public void setNeedSeekToStart(boolean isNeedSeekToStart) {
		this.isNeedSeekToStart = isNeedSeekToStart;
	}

	public boolean hasNext() {
		// An empty list has no next item; otherwise the last index has none.
		if(data.size() > 0 && dataIndex != data.size()-1) {
			return true ;
		}
		return false ;
	}

	public TVideoFile next() {
		TVideoFile tvideofile = null ;
		// Example: with three files at index 1, this moves the index to 2 and returns that file. A
		// further call returns null and leaves the index at 2.
		if(data.size() >0 && hasNext()) {
			dataIndex++ ;
			tvideofile = data.get(dataIndex) ;
		}
		return tvideofile ;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return currentFile != null ? currentFile.FileName : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<TVideoFile> getData() {
		return data;
	}

	public void setData(List<TVideoFile> data) {
		this.data = data;
	}

	public int getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(int dataIndex) {
		this.dataIndex = dataIndex;
	}

	public Date_Time getStarttime() {
		// The fields come from a Calendar in the default time zone. Calendar months start at 0, so
		// January (0) becomes month 1. Returns null when no start time is set.
		Date_Time s = new Date_Time();
		if(starttime!=null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(starttime);
			s.year = (short)cal.get(Calendar.YEAR);
			s.month = (short)(cal.get(Calendar.MONTH)+1);
			s.day = (byte)cal.get(Calendar.DAY_OF_MONTH);
			s.hour = (byte)cal.get(Calendar.HOUR_OF_DAY);
			s.minute = (byte)cal.get(Calendar.MINUTE);
			s.second = (byte)cal.get(Calendar.SECOND);
		} else {
			s = null ;
		}
		return s ;
	}

	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}
	
	public Date getStartDateTime() {
		return starttime;
	}

	public long getCurrentPos() {
		return currentPos;
	}

	public void setCurrentPos(long currentPos) {
		this.currentPos = currentPos;
	}

	public long getSeek() {
		return seek;
	}

	public void setSeek(long seek) {
		this.seek = seek;
	}

	public Date_Time getEndtime() {
		// Same conversion as getStarttime but for the end time, and null when none is set.
		Date_Time s = new Date_Time();
		if(endtime!=null) {
			Calendar cal =  Calendar.getInstance();
			cal.setTime(endtime);
			s.year = (short)cal.get(Calendar.YEAR);
			s.month = (short)(cal.get(Calendar.MONTH)+1);
			s.day = (byte)cal.get(Calendar.DAY_OF_MONTH);
			s.hour = (byte)cal.get(Calendar.HOUR_OF_DAY);
			s.minute = (byte)cal.get(Calendar.MINUTE);
			s.second = (byte)cal.get(Calendar.SECOND);
		} else {
			s = null ;
		}
		return s ;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}
	
	public Date getEndDateTime() {
		return endtime;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public TVideoFile getCurrentFile() {
		// Returns null for a null or empty list, or for an index at or past the end, such as two
		// files with dataIndex 2. In that case currentFile keeps its previous value.
		if(data != null && data.size() > 0 && dataIndex < data.size()) {
			currentFile = data.get(dataIndex) ;
			return currentFile ;
		}else {
			return null ;
		}
	}

	public void setCurrentFile(TVideoFile currentFile) {
		this.currentFile = currentFile;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	} 
}
