/*
 * Converts an unsigned 16-bit value in 0..65535, held in an Integer, to two bytes and back, in the
 * byte order set at construction.
 */
package memcache.transcoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class UInt16Codec implements Codec {

    public boolean bigEndian;

    public UInt16Codec(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }


    @Override
    public Object decode(byte[] payload) throws Throwable {
        if(payload.length != 2)throw new Throwable("UInt16Transcoder::decode attempted to decode a payload with length " + payload.length + "instead of 2!");
        byte[] raw = new byte[4];
        // Placing the two bytes in the low half of a zeroed int keeps the result non-negative;
        // big-endian FF FE reads as 65534.
        System.arraycopy(payload, 0, raw, bigEndian ? 2 : 0, 2);

        return ByteBuffer.wrap(raw).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Override
    public byte[] encode(Object data) throws Throwable {
        if(!(data instanceof Integer)) throw new Throwable("UInt16Transcoder::encode attempted to encode a non Integer type as a UInt16 payload!");

        Integer value = (Integer)data;

        if(value < 0 || value > 65535) throw new Throwable("UInt16Transcoder::encode out of range for UInt16 payload!");

        byte[] result = ByteBuffer.allocate(4).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        // Returns the int's low-order two bytes: indices 2..3 in big-endian order and 0..1 in
        // little-endian order.
        return Arrays.copyOfRange(result, bigEndian ? 2 : 0, bigEndian ? 4 : 2);
    }
}
