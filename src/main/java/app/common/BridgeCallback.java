package app.common;

/**
 * What a chart page calls back when it has finished drawing; it declares no methods.
 */
public interface BridgeCallback {
}
