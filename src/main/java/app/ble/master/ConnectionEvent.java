/*
 * Lists connection events as StateEvent constants for dispatch to a state machine; each carries
 * nothing beyond its name.
 */
package app.ble.master;

public enum ConnectionEvent implements StateEvent {
    unexpectedResponse,
    connectedWithServices,
    writeAppProtocol,
    readProtocolInfo,
    receivedProtocolInfo,
    enableIndication,
    writeIddAndAt,
    writeIddAndAtAck,
    writeRandomSigned,
    writeRandomSignedAck,
    disconnect
}
