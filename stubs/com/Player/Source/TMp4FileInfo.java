// Stand-in for the vendor camera SDK (a device/player, plain): facts read from a local .mp4 recording.
package com.Player.Source;

public class TMp4FileInfo {
    /** length in milliseconds */
    public int totaltime;
}
