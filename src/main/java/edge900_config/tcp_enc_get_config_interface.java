/*
 * Callback that receives the assembled configuration bytes once a download completes.
 */
package edge900_config;

public interface tcp_enc_get_config_interface {
    void config_get_done(byte[] data);
}
