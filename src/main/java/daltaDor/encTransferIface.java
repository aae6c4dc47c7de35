/*
 * Declares how a transfer is cancelled, using the device's MAC and IP.
 */
package daltaDor;

public interface encTransferIface {
    public void cancelTransfer(byte[] mac, byte[] ip);
}
