/*
 * Converts an unsigned 8-bit value in 0..255, held in an Integer, to one byte and back.
 */
package memcache.transcoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class UInt8Codec implements Codec {


    @Override
    public Object decode(byte[] payload) throws Throwable {
        if(payload.length != 1)throw new Throwable("UInt8Transcoder::decode attempted to decode a payload with length " + payload.length + "instead of 1!");

        byte[] raw = new byte[4];
        raw[0] = payload[0];

        // The byte sits lowest in a little-endian int, so FF reads as 255 rather than -1.
        return ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }


    @Override
    public byte[] encode(Object data) throws Throwable {
        if(!(data instanceof Integer)) throw new Throwable("UInt8Transcoder::encode attempted to encode a non Integer type as a UInt8 payload!");

        Integer value = (Integer)data;

        if(value < 0 || value > 255) throw new Throwable("UInt8Transcoder::encode out of range for UInt8 payload!");

        // Index 3 holds the low byte of the default big-endian int; 200 gives 00 00 00 C8, so the
        // result is C8.
        return Arrays.copyOfRange(ByteBuffer.allocate(4).putInt(value).array(), 3, 4);
    }
}
