/*
 * Converts between objects and byte payloads, throwing Throwable to reject input.
 */
package memcache.transcoder;

public interface Codec {
    Object decode(byte[] payload) throws Throwable;
    byte[] encode(Object data) throws Throwable;
}
