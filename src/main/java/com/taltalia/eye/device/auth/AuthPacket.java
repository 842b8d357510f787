/*
 * Packs two long keys, a DeviceInfo block and three one-byte settings into a fixed 52-byte array
 * for authentication. The setters only store values and toBytes reads them when it is called, so
 * every setter should run before it.
 */
package com.taltalia.eye.device.auth;

import com.velvelix.mvpart.util.ByteUtils;

public class AuthPacket {
    /**
     * toBytes reads indices 0 and 1, so an array given to setKeys needs at least two elements.
     */
    public long[] keys = new long[2];
    private DeviceInfo deviceInfo;
    private char stream;
    private char channel;
    private char mode;

    public void setKeys(long[] keys) {
        this.keys = keys;
    }

    public void setStream(char stream) {
        this.stream = stream;
    }

    public void setChannel(char channel) {
        this.channel = channel;
    }

    public void setDeviceInfo(DeviceInfo info) {
        this.deviceInfo = info;
    }

    public void setMode(char mode) {
        this.mode = mode;
    }

    public DeviceInfo getDeviceInfo() {
        // A null device info yields a fresh all-zero DeviceInfo on each call, and that object is
        // not stored.
        return deviceInfo == null ? new DeviceInfo() : deviceInfo;
    }

    public byte[] toBytes() {
        byte[] keys0 = ByteUtils.longToBytes(keys[0]);
        byte[] keys1 = ByteUtils.longToBytes(keys[1]);
        byte[] deviceInfo = getDeviceInfo().toBytes();
        // Layout: bytes 0-7 hold keys[0], 8-15 keys[1], 16-47 the 32-byte DeviceInfo, 48 channel,
        // 49 stream and 50 mode, while byte 51 stays zero.
        byte[] data = new byte[52];
        int arrayIndex = 0;
        for (int i = 0; i < 8; i++) {
            data[arrayIndex] = keys0[i];
            arrayIndex++;
        }
        for (int i = 0; i < 8; i++) {
            data[arrayIndex] = keys1[i];
            arrayIndex++;
        }
        for (int i = 0; i < deviceInfo.length; i++) {
            data[arrayIndex] = deviceInfo[i];
            arrayIndex++;
        }
        // Casting a char to byte keeps only its low 8 bits.
        data[arrayIndex] = (byte) channel;
        arrayIndex++;
        data[arrayIndex] = (byte) stream;
        arrayIndex++;
        data[arrayIndex] = (byte) mode;
        return data;
    }

}
