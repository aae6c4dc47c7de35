/*
 * Declares one callback, config_put_done, which receives a byte array.
 */
package edge900_config;

public interface tcp_enc_put_config_interface {
    public void config_put_done(byte[] data);
}
