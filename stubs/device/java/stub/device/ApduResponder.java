// Plain stand-in (test sources): the card side of the simulated bracelet (stub.device.Bracelet).
package stub.device;

/**
 * The transport card inside the bracelet. {@link Bracelet} hands it every write the app makes to
 * characteristic 0x2005 that is not one of the bracelet's own F5..FA commands (those the bracelet
 * answers itself on 0x2006), in the order written, one write per call (the app sends an APDU's
 * 5-byte header and its body as separate writes, T=0 style).
 * <p>
 * The bytes returned are the card's answer (e.g. a procedure byte, or data followed by SW1 SW2);
 * the bracelet sends them back as notifications of 0x2005 in 0xF4 packets
 * ([0xF4, packet no. from 1, packet count, data length, data...], at most 16 data bytes each), the
 * next packet after the app acknowledges the previous one by writing its 3-byte head to 0x2006.
 * Returning null sends nothing.
 * <p>
 * Called on the main looper. Install one with {@link Bracelet#setApduResponder(ApduResponder)};
 * without one the bracelet answers every card command with SW 6A82 (no card application).
 */
public interface ApduResponder {

    byte[] respond(byte[] command);
}
