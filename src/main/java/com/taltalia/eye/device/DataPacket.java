/*
 * Holds an int type code and a byte payload; the array is kept and returned without copying.
 */
package com.taltalia.eye.device;

public class DataPacket {
    int type;
    byte[] data;

    public DataPacket(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
