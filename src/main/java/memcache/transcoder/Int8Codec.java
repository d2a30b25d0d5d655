/*
 * Converts a signed 8-bit Integer in -128..127 to one byte and back.
 */
package memcache.transcoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Int8Codec implements Codec {


    @Override
    public Object decode(byte[] payload) throws Throwable {
        if(payload.length != 1)throw new Throwable("UInt8Transcoder::decode attempted to decode a payload with length " + payload.length + "instead of 1!");

        byte[] raw = new byte[4];
        raw[0] = payload[0];

        // The byte sits lowest in a little-endian int, so this reads the unsigned value 0..255.
        Integer value = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).getInt();

        //convert from unsigned to signed range;
        if(value > 127) value = (value - 256);

        // Example: byte FF reads as 255, which exceeds 127 and becomes 255 - 256 = -1.
        return value;
    }


    @Override
    public byte[] encode(Object data) throws Throwable {
        if(!(data instanceof Integer)) throw new Throwable("UInt8Transcoder::encode attempted to encode a non Integer type as a UInt8 payload!");

        Integer value = (Integer)data;

        if(value < Byte.MIN_VALUE || value > Byte.MAX_VALUE) throw new Throwable("UInt8Transcoder::encode out of range for UInt8 payload!");

        // The default big-endian int keeps its low byte at index 3; -1 gives FF FF FF FF, so the
        // result is FF.
        return Arrays.copyOfRange(ByteBuffer.allocate(4).putInt(value).array(), 3, 4);
    }
}
