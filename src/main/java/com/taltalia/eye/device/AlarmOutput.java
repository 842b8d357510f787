package com.taltalia.eye.device;

/**
 * One alarm output of a device: its number, name and option (0 schedule, 1 manual, 2 stop).
 */
public class AlarmOutput {

    public int number;
    /**
     * The option is stored in this public field, so writing value directly also changes getOption.
     */
    public int value;
    private String name;

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOption() {
        return value;
    }

    public void setOption(int option) {
        this.value = option;
    }
}
