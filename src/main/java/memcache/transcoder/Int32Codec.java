/*
 * Converts an Integer to exactly four bytes and back, in the byte order chosen at construction.
 */
package memcache.transcoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Int32Codec implements Codec {

    public boolean bigEndian;

    public Int32Codec(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }


    @Override
    public Object decode(byte[] payload) throws Throwable {
        if(payload.length != 4) throw new Throwable("Int32Transcoder::decode attempted to decode a payload with length " + payload.length + "instead of 4!");

        // The four bytes are read directly as a signed int, so FF FF FF FF gives -1 in either
        // order.
        return ByteBuffer.wrap(payload).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Override
    public byte[] encode(Object data) throws Throwable {
        if(!(data instanceof Integer)) throw new Throwable("Int32Transcoder::encode attempted to encode a non Integer type as a Int32 payload!");

        Integer value = (Integer)data;

        if(value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) throw new Throwable("Int32Transcoder::encode out of range for Int32 payload!");

        // Unlike the narrower codecs, all four bytes are returned with no trimming.
        return ByteBuffer.allocate(4).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }


}
