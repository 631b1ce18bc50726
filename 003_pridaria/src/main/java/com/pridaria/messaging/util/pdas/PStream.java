package com.pridaria.messaging.util.pdas;

import java.util.Arrays;
import java.util.Base64;

/**
 * A growing byte buffer for the request and response bodies; its base64 appends have no line
 * breaks, since the result goes into an HTTP header.
 */
public class PStream {
    private byte[] mBuffer;
    private int mDataLen;

    public PStream() {
        this(1024);
    }

    public PStream(int aInitialSize) {
        mBuffer = new byte[Math.max(aInitialSize, 16)];
    }

    /**
     * @return the backing array; only the first getDataLen() bytes hold data
     */
    public byte[] getBuffer() {
        return mBuffer;
    }

    public int getDataLen() {
        return mDataLen;
    }

    public void clear() {
        mDataLen = 0;
    }

    public void write(byte[] aBytes) {
        if (aBytes != null) {
            append(aBytes, aBytes.length);
        }
    }

    public void append(byte[] aBytes, int aLen) {
        if (mDataLen + aLen > mBuffer.length) {
            mBuffer = Arrays.copyOf(mBuffer, Math.max(mBuffer.length * 2, mDataLen + aLen));
        }
        System.arraycopy(aBytes, 0, mBuffer, mDataLen, aLen);
        mDataLen += aLen;
    }

    public void append(PStream aStream) {
        append(aStream.mBuffer, aStream.mDataLen);
    }

    public void appendBase64(byte[] aBytes, int aLen) {
        write(Base64.getEncoder().encode(Arrays.copyOf(aBytes, aLen)));
    }

    public void appendBase64(PStream aStream) {
        appendBase64(aStream.mBuffer, aStream.mDataLen);
    }
}
