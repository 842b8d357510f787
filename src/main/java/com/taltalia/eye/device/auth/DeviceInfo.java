/*
 * Serializes three ints into a zero-padded 32-byte block that AuthPacket.toBytes embeds.
 */
package com.taltalia.eye.device.auth;

import com.velvelix.mvpart.util.ByteUtils;

public class DeviceInfo {
    private int first;
    private int second;
    private int third;

    public DeviceInfo(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Leaves all three fields at zero, which is what AuthPacket uses when no info has been set.
     */
    public DeviceInfo() {
    }

    public byte[] toBytes() {
        byte[] first = ByteUtils.intToBytes(this.first);
        byte[] second = ByteUtils.intToBytes(this.second);
        byte[] third = ByteUtils.intToBytes(this.third);
        // Only bytes 0-11 are written, 4 per int from first to third, so bytes 12-31 stay zero.
        byte[] data = new byte[32];
        int arrayIndex = 0;
        for (int i = 0; i < 4; i++) {
            data[arrayIndex] = first[i];
            arrayIndex++;
        }
        for (int i = 0; i < 4; i++) {
            data[arrayIndex] = second[i];
            arrayIndex++;
        }
        for (int i = 0; i < 4; i++) {
            data[arrayIndex] = third[i];
            arrayIndex++;
        }
        return data;
    }

}
