/*
 * Parent row in a two-level selection list, holding its child rows and a count of how many are
 * selected. Child rows call addSelectedChildCount and reduceSelectedChildCount as they are
 * selected or unselected. Each call recomputes the check mark, which is set only when the count
 * equals the number of children. setChecked and toggle change the mark directly without touching
 * the count or the children.
 */
package com.dorbenix.eye.entity;

import java.util.ArrayList;

/**
 * 自定义父亲
 */
public class Group {

    private int selectedChildCount;// 该值若与children中的总数一致，则isChecked=true;否则isChecked=false;

    private String title; // 标示名称

    private boolean isChecked;

    private Device device;

    /**
     * Replaced wholesale by setChild, and the selected count is not recomputed against the new
     * list.
     */
    private ArrayList<Child> children = new ArrayList<Child>();

    public Group() {
        children = new ArrayList<Child>();
        isChecked = false;
    }

    public Group(Device device, String title) {
        this();
        this.device = device;
        this.title = title;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void toggle() {
        isChecked = !isChecked;
    }

    public boolean getChecked() {
        return isChecked;
    }

    public String getTitle() {
        return title;
    }

    public void addSelectedChildCount() {
        selectedChildCount++;
        checkIsShouldCheck();
    }

    public void reduceSelectedChildCount() {
        selectedChildCount--;
        checkIsShouldCheck();
    }

    /**
     * Example: with 3 children, a count of 3 checks the group while 2 or 0 unchecks it. With no
     * children, a count of 0 also checks it.
     */
    private void checkIsShouldCheck() {
        if (selectedChildCount == children.size()) {
            isChecked = true;
        } else if (selectedChildCount > 0 && selectedChildCount < children.size()) {
            isChecked = false;
        } else {
            isChecked = false;
        }
    }

    public void setTitle(String title) { // set the title
        this.title = title;
    }

    public int getSelectedChildCount() {
        return selectedChildCount;
    }

    /**
     * Sets the count without recomputing the mark; the next add or reduce applies the rule.
     */
    public void setSelectedChildCount(int selectedChildCount) {
        this.selectedChildCount = selectedChildCount;
    }

    public void addChildrenItem(Child child) { // 添加子条目
        this.children.add(child);
    }

    public void setChild(ArrayList<Child> child) { // 设置子条目列表
        this.children = child;
    }

    public int getChildrenCount() { // get the size of the children list
        return children.size();
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to getChildrenCount()
     * minus 1.
     */
    public Child getChildItem(int index) { // get the child by index
        return children.get(index);
    }
}
