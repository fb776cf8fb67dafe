package com.printer.escpos;

import java.util.Arrays;

/** A growable byte buffer for building printer commands and reading stream data. */
public class CommandBuffer {

    private byte[] data = new byte[256];
    private int size = 0;

    public void appendByte(byte b) {
        ensureRoom(1);
        data[size++] = b;
    }

    public void appendBytes(byte[] bytes) {
        append(bytes, bytes.length);
    }

    /** Appends the first len bytes of buf. */
    public void append(byte[] buf, int len) {
        ensureRoom(len);
        System.arraycopy(buf, 0, data, size, len);
        size += len;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    private void ensureRoom(int extra) {
        if (size + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + extra));
        }
    }
}
