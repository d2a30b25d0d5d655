/*
 * Declares no methods, so implementing it only adds a type that instanceof can test.
 */
package memcache.types;

public interface Flagged {}
