/*
 * Names thirteen channel value kinds: signed and unsigned integers, boolean, byte array and void.
 */
package memcache.types;

public enum ChannelType {
    Int8, UInt8, Int16,
    Int16Big, UInt16,
    UInt16Big, Int32,
    Int32Big, UInt32,
    UInt32Big, Bool,
    charArray, Void
}
