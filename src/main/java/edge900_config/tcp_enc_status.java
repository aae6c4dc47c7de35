/*
 * Declares one method, _setStatus, taking a status string.
 */
package edge900_config;

public interface tcp_enc_status
{
    public void _setStatus(String st);
}
