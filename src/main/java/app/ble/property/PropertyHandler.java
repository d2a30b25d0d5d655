package app.ble.property;

import memcache.transcoder.BytesCodec;
import memcache.transcoder.Codec;
import memcache.transcoder.DoubleCodec;
import memcache.transcoder.FloatCodec;
import memcache.transcoder.HexCodec;
import memcache.transcoder.RawCodec;
import memcache.transcoder.SignedCodec;
import memcache.transcoder.TextCodec;
import memcache.transcoder.UnsignedCodec;
import memcache.types.ChannelType;

/**
 * One property: index is matched against the response address in PropertyInterface.feed, and codec
 * decodes read payloads.
 */
public class PropertyHandler {
    public int index;
    public boolean readable, writable;
    public Codec codec;

    public PropertyHandler(ChannelType type, int index, boolean readable, boolean writable, String backup, int offset) {
        this.index = index;
        this.readable = readable;
        this.writable = writable;

        // The codec follows ChannelType declaration order. Ordinal 12 and any later ordinal leave
        // codec null.
        switch(type.ordinal()) {
            case 0: codec = new RawCodec(); break;
            case 1: codec = new TextCodec(); break;
            case 2: codec = new UnsignedCodec(false); break;
            case 3: codec = new UnsignedCodec(true); break;
            case 4:  codec = new SignedCodec(false);  break;
            case 5:  codec = new SignedCodec(true);  break;
            case 6:  codec = new FloatCodec(false);  break;
            case 7:  codec = new FloatCodec(true);  break;
            case 8:  codec = new DoubleCodec(false);  break;
            case 9:  codec = new DoubleCodec(true);  break;
            case 10:  codec = new BytesCodec();  break;
            case 11:  codec = new HexCodec();  break;
            case 12:  codec = null;  break;
            default: return;
        }
    }
}
