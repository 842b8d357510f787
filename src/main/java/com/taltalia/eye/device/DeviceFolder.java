/*
 * Holds one device folder row for DeviceDao: the folder name together with the username that owns
 * it.
 */
package com.taltalia.eye.device;

import java.util.ArrayList;
import java.util.List;

public class DeviceFolder {
    private String name;
    private String username;
    public DeviceFolder(String name, String username) {
        List<Device> devices = new ArrayList<Device>();
        this.name = name;
        this.username = username;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "DeviceFolder [name=" + name + ", username=" + username + "]";
    }
}
