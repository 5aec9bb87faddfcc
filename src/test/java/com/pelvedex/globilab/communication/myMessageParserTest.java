/*
 * Checks how myMessageParser.checkIfMessageReady reads a frame made of the start byte, its length,
 * a code, a payload and a closing byte that holds the sum of all the bytes before it. It returns 0
 * while the frame is incomplete and the frame length once it is whole. It returns a negative count
 * of bytes to drop when there is junk or a bad checksum.
 */
package com.pelvedex.globilab.communication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class myMessageParserTest {

    // An online sample: sample 3, sensor bits 1, one reading.
    private static byte[] frame() {
        byte[] f = {(byte) 0xa5, 10, (byte) 0x84, 0, 3, 0, 1, 0x12, 0x34, 0};
        // The closing byte is the sum of the first nine bytes, kept to eight bits by the byte
        // overflow.
        for (int i = 0; i < 9; i++) f[9] += f[i];
        return f;
    }

    @Test
    public void frameSplitAcrossReadsIsReadyOnlyWhenWhole() {
        byte[] f = frame();
        assertEquals(0, myMessageParser.checkIfMessageReady(f, 1));
        // With 9 of the 10 bytes the frame is still incomplete.
        assertEquals(0, myMessageParser.checkIfMessageReady(f, 9));
        assertEquals(10, myMessageParser.checkIfMessageReady(f, 10));
    }

    @Test
    public void junkBeforeAFrameIsDroppedThenTheFrameIsRead() {
        byte[] buf = new byte[13];
        buf[0] = 0x13;
        buf[1] = (byte) 0x84;
        buf[2] = 0x00;
        System.arraycopy(frame(), 0, buf, 3, 10);
        // The three bytes before the start byte are reported as -3, and the caller shifts the
        // buffer by that count before reading again.
        assertEquals(-3, myMessageParser.checkIfMessageReady(buf, 13));
        System.arraycopy(buf, 3, buf, 0, 10);
        assertEquals(10, myMessageParser.checkIfMessageReady(buf, 10));
    }

    @Test
    public void badChecksumDropsTheStartByte() {
        byte[] f = frame();
        f[9]++;
        // Only the start byte is dropped, so a later start byte in the buffer can still begin a
        // frame.
        assertEquals(-1, myMessageParser.checkIfMessageReady(f, 10));
    }
}
