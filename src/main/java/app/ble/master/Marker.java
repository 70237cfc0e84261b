/*
 * Empty interface that declares no members at all.
 */
package app.ble.master;

public interface Marker {
}
