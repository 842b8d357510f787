// Stand-in for the vendor camera SDK (a device/player, plain): the SDK's log switch.
package com.Player.Source;

public class LogOut {
    public static boolean isShow;
}
