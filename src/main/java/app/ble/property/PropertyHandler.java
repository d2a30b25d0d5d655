package app.ble.property;

import memcache.transcoder.BoolCodec;
import memcache.transcoder.CharArrayCodec;
import memcache.transcoder.Codec;
import memcache.transcoder.Int16Codec;
import memcache.transcoder.Int32Codec;
import memcache.transcoder.Int8Codec;
import memcache.transcoder.UInt16Codec;
import memcache.transcoder.UInt32Codec;
import memcache.transcoder.UInt8Codec;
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
            case 0: codec = new Int8Codec(); break;
            case 1: codec = new UInt8Codec(); break;
            case 2: codec = new Int16Codec(false); break;
            case 3: codec = new Int16Codec(true); break;
            case 4:  codec = new UInt16Codec(false);  break;
            case 5:  codec = new UInt16Codec(true);  break;
            case 6:  codec = new Int32Codec(false);  break;
            case 7:  codec = new Int32Codec(true);  break;
            case 8:  codec = new UInt32Codec(false);  break;
            case 9:  codec = new UInt32Codec(true);  break;
            case 10:  codec = new BoolCodec();  break;
            case 11:  codec = new CharArrayCodec();  break;
            case 12:  codec = null;  break;
            default: return;
        }
    }
}
