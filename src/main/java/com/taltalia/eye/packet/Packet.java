/*
 * Holds a packet type code and its raw byte payload, both set only in the constructor.
 */
package com.taltalia.eye.packet;

public class Packet {
    private int type; //packet type
    private byte[] data;

    public Packet(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
