/*
 * Maps a Boolean to a single byte and back, with 1 for true and 0 for false.
 */
package memcache.transcoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class BoolCodec implements Codec {


    @Override
    public Object decode(byte[] payload) throws Throwable {
        if(payload.length != 1)throw new Throwable("BoolTranscoder::decode attempted to decode a payload with length " + payload.length + "instead of 1!");

        byte[] raw = new byte[4];
        raw[0] = payload[0];

        // With the byte in the lowest position of a little-endian int, the int equals the unsigned
        // byte, so any nonzero byte, such as 0x80, reads true.
        return ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).getInt() != 0;
    }


    @Override
    public byte[] encode(Object data) throws Throwable {
        if(!(data instanceof Boolean)) throw new Throwable("BoolTranscoder::encode attempted to encode a non Boolean type as a Boolean payload!");

        Integer value = 0;

        if(((Boolean)data) == true) value = 1;
        return Arrays.copyOfRange(ByteBuffer.allocate(4).putInt(value).array(), 3, 4);
    }

}
