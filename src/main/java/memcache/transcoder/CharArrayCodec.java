/*
 * Passes byte arrays through unchanged in both directions; encoding rejects anything that is not a
 * byte[].
 */
package memcache.transcoder;

public class CharArrayCodec implements Codec {
    @Override
    public Object decode(byte[] payload) {
        return payload;
    }

    @Override
    public byte[] encode(Object data) throws Throwable {
        if(data instanceof byte[]) {
            return (byte[])data;
        } else throw new Throwable("charArrayTranscoder::encode attempted to encode a payload other than byte[]!");
    }
}
