/*
 * Enumerates signal kinds, including a none value besides two concrete kinds.
 */
package app.signal;

public enum SignalKind
{
    none,
    Poly,
    Sound
}
