/*
 * Converts an unsigned 32-bit value to four bytes and back, going through a long so that values up
 * to 4294967295 fit. Decoding hands back a Long, while encoding takes either a Long or an Integer.
 */
package memcache.transcoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class UInt32Codec implements Codec {

    public boolean bigEndian;

    public UInt32Codec(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }


    @Override
    public Object decode(byte[] payload) throws Throwable {
        if(payload.length != 4)throw new Throwable("UInt32Transcoder::decode attempted to decode a payload with length " + payload.length + "instead of 4!");
        byte[] raw = new byte[8];
        // The four bytes land in the low half of a zeroed long, so it reads 0..4294967295.
        System.arraycopy(payload, 0, raw, bigEndian ? 4 : 0, 4);

        // the decoded value is handed out as a Long
        return ByteBuffer.wrap(raw).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).getLong();
    }

    @Override
    public byte[] encode(Object data) throws Throwable {
        if(!(data instanceof Long) && !(data instanceof Integer)) throw new Throwable("UInt32Transcoder::encode attempted to encode a non numeric type as a UInt32 payload!");

        // An Integer is widened with its sign, so a negative Integer stays negative and fails the
        // range check below.
        Long value = data instanceof Long ? (Long)data : (long)((Integer) data);

        if(value < 0 || value > 4294967295L) throw new Throwable("UInt32Transcoder::encode out of range for UInt32 payload!");

        byte[] result = ByteBuffer.allocate(8).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).putLong(value).array();
        // Keeps the long's low-order four bytes; 4294967295 in little-endian order is FF FF FF FF
        // 00 00 00 00, so the first four are returned.
        return Arrays.copyOfRange(result, bigEndian ? 4 : 0, bigEndian ? 8 : 4);
    }
}
