/*
 * Converts a signed 16-bit Integer to two bytes and back, in the big- or little-endian order
 * chosen at construction.
 */
package memcache.transcoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Int16Codec implements Codec {

    public boolean bigEndian;

    public Int16Codec(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }


    @Override
    public Object decode(byte[] payload) throws Throwable {
        if(payload.length != 2)throw new Throwable("Int16Transcoder::decode attempted to decode a payload with length " + payload.length + "instead of 2!");
        byte[] raw = new byte[4];
        // The two bytes go to the low-order half of a zeroed int, at offsets 2..3 when big-endian
        // and 0..1 when little-endian, so the read yields 0..65535.
        System.arraycopy(payload, 0, raw, bigEndian ? 2 : 0, 2);

        Integer value = ByteBuffer.wrap(raw).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).getInt();

        //convert from unsigned to signed range;
        if(value > 32767) value = (value - 65536);

        // Example: little-endian FF FE reads as 65279, and 65279 - 65536 gives -257.
        return value;
    }

    @Override
    public byte[] encode(Object data) throws Throwable {
        if(!(data instanceof Integer)) throw new Throwable("Int16Transcoder::encode attempted to encode a non Integer type as a Int16 payload!");

        Integer value = (Integer)data;

        if(value < Short.MIN_VALUE || value > Short.MAX_VALUE) throw new Throwable("Int16Transcoder::encode out of range for Int16 payload!");

        byte[] result = ByteBuffer.allocate(4).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        // Keeps the int's low-order two bytes; for -2 in little-endian order, FE FF FF FF gives FE
        // FF.
        return Arrays.copyOfRange(result, bigEndian ? 2 : 0, bigEndian ? 4 : 2);
    }
}
