/*
 * Holds one channel's settings as read from the JSON configuration, converting names to enums and
 * JSON numbers to integers, and picking a numeric codec from the channel type.
 */
package app.config.model;

import memcache.transcoder.Codec;
import memcache.transcoder.Int16Codec;
import memcache.transcoder.Int32Codec;
import memcache.transcoder.Int8Codec;
import memcache.transcoder.UInt16Codec;
import memcache.transcoder.UInt32Codec;
import memcache.transcoder.UInt8Codec;
import app.signal.SignalKind;
import memcache.types.ChannelType;
import memcache.types.SensorUnit;

public class ChannelConfig {
    public ChannelType type;
    public boolean ignored;
    public Integer sizeBits;
    public Integer offset;
    public Integer divisor = 1;
    public Integer multiplier = 1;
    public SignalKind calibType;
    public Integer calibParamNumber;
    public SensorUnit unit;
    public Codec converter;


    /**
     * Enum names must match exactly, or valueOf throws IllegalArgumentException. A missing
     * calibType or unit falls back to none, while a missing type leaves type null. intValue
     * truncates numbers, so 2.9 becomes 2.
     */
    public ChannelConfig(
            String name,
            String type,
            boolean isIgnored,
            Double sizeBits,
            Double semantic,
            Double divisor,
            Double multiplier,
            Double defaultBottom,
            Double defaultTop,
            Integer offset,
            String calibType,
            Double calibParamNumber,
            String unit
    ) {
        this.type = type == null ? null : ChannelType.valueOf(type);
        this.ignored = isIgnored;
        // ConfigParser adds this to its running bit offset, so it must be present there.
        this.sizeBits = sizeBits == null ? null : sizeBits.intValue();
        // semantic, defaultBottom and defaultTop are not kept
        this.divisor = divisor == null ? null : divisor.intValue();
        this.multiplier = multiplier == null ? null : multiplier.intValue();
        // The bit position of the channel within its port, as accumulated by ConfigParser.
        this.offset = offset;
        this.calibType = calibType == null ? SignalKind.none : SignalKind.valueOf(calibType);
        this.calibParamNumber = calibParamNumber == null ? null : calibParamNumber.intValue();
        this.unit = unit == null ? SensorUnit.none : SensorUnit.valueOf(unit);

        // Bool, charArray and Void leave converter null. type must be given, since the switch
        // reads it.
        switch(this.type) {
            case Int8: this.converter = new Int8Codec(); break;
            case UInt8: this.converter = new UInt8Codec(); break;
            case Int16: this.converter = new Int16Codec(false); break;
            case Int16Big: this.converter = new Int16Codec(true); break;
            case UInt16: this.converter = new UInt16Codec(false);  break;
            case UInt16Big: this.converter = new UInt16Codec(true);  break;
            case Int32: this.converter = new Int32Codec(false);  break;
            case Int32Big: this.converter = new Int32Codec(true);  break;
            case UInt32: this.converter = new UInt32Codec(false);  break;
            case UInt32Big: this.converter = new UInt32Codec(true);  break;
        }
    }
}
