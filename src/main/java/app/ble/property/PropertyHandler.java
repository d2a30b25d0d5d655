/*
 * Describes one device property for PropertyInterface: its slot index, whether it may be read or
 * written, and the codec that turns response payload bytes into a value. The constructor picks the
 * codec from the channel type and passes true to the multi-byte codecs for the Big variants.
 */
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

public class PropertyHandler {
    /**
     * PropertyInterface.feed compares this with the address of each parsed response to find the
     * property that response answers.
     */
    public int index;
    public boolean readable, writable;
    public Codec codec;

    public PropertyHandler(ChannelType type, int index, boolean readable, boolean writable, String backup, int offset) {
        this.index = index;
        this.readable = readable;
        this.writable = writable;

        // Void leaves codec null.
        switch(type) {
            case Int8: codec = new Int8Codec(); break;
            case UInt8: codec = new UInt8Codec(); break;
            case Int16: codec = new Int16Codec(false); break;
            case Int16Big: codec = new Int16Codec(true); break;
            case UInt16:  codec = new UInt16Codec(false);  break;
            case UInt16Big:  codec = new UInt16Codec(true);  break;
            case Int32:  codec = new Int32Codec(false);  break;
            case Int32Big:  codec = new Int32Codec(true);  break;
            case UInt32:  codec = new UInt32Codec(false);  break;
            case UInt32Big:  codec = new UInt32Codec(true);  break;
            case Bool:  codec = new BoolCodec();  break;
            case charArray:  codec = new CharArrayCodec();  break;
            case Void:  codec = null;  break;
            // Any other type returns early with the three flags already set and codec left null.
            default: return;
        }
    }
}
