/*
 * Models one selectable device row in a two-level list, linked to any number of parent groups.
 * Checking a row through toggle or setChecked asks the listener to select or unselect the device.
 * If a select attempt is refused, the row falls back to unchecked. Each non-null parent group then
 * has its selected-child count raised (only on a successful select) or lowered, which is how group
 * check marks follow their children.
 */
package com.dorbenix.eye.entity;

import com.dorbenix.eye.listener.OnDeviceSelectedListener;
import com.dorbenix.eye.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Child {@link OnDeviceSelectedListener}
 */
public class Child {

    /**
     * Decides whether a device may be selected; while it is null, check changes only flip the flag
     * and leave parent counts untouched.
     */
    private OnDeviceSelectedListener listener;
	/** 这个用于标识用户登录 */
	private String userid;

	/** 这个用于标识父亲 */
    private List<Group> parents = new ArrayList<Group>();

    private boolean isChecked = false;

    private Device device;

	public Child() {
        isChecked = false;
	}

    public Child(Device device) {
        this();
        this.device = device;
	}

    public boolean isChecked() {
        return isChecked;
    }

	public void setUserid(String userid) {
		this.userid = userid;
	}

    public List<Group> getParent() {
        return parents;
	}

    /**
     * Duplicates are judged by List.contains, and Group does not override equals, so the same
     * group object is only linked once.
     */
    public void addParent(Group parents) {
        if (!this.parents.contains(parents)) {
            this.parents.add(parents);
        }
    }

    /**
     * The flag changes only when it differs, so repeating the current value neither notifies the
     * listener nor touches parent counts; with doSelect false the flag changes silently.
     */
    public void setChecked(boolean checked, boolean doSelect) {
        if (isChecked != checked) {
            isChecked = checked;
            if (listener != null && doSelect) {
                doSelect(isChecked);
            }
        }
    }

    /**
     * Always flips the flag; with a listener present it then runs doSelect, which may reset the
     * flag to false if the select is refused.
     */
    public void toggle() {
        isChecked = !isChecked;
        if (listener != null) {
            doSelect(isChecked);
        }
    }

    /**
     * Expects a non-null listener, which both callers in this class check first. For an unselect
     * isSucceed stays false, so the flag ends false and each parent's count drops by one.
     */
    public void doSelect(boolean isChecked) {
        boolean isSucceed = false;
        if (isChecked) {
            isSucceed = listener.onSelectedListener(device);
        } else {
            listener.onUnSelectedListener(device);
        }

        // Example: a listener that returns false for a select leaves isChecked false and skips
        // every parent increment.
        if (!isSucceed) { // 如果选中设备失败
            this.isChecked = false;
        }

        for (Group parent : parents) {
            if (parent != null) {
                if (isChecked) {
                    if (isSucceed) { // 如果选中操作成功，才增加父条目选中数量
                        parent.addSelectedChildCount();
                    }
                } else {
                    parent.reduceSelectedChildCount();
                }
            } else {
                LogUtils.e("parent == null");
            }
        }
    }

    public boolean getChecked() {
        return isChecked;
    }

    public String getUserid() {
        return userid;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public OnDeviceSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }
}
