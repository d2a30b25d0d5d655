package app.unit;

/**
 * Marker for a listener of the charts; it declares no methods.
 */
public interface UnitListener {
}
