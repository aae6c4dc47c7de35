/*
 * Holds one destination IP address as a long, with no behaviour of its own.
 */
package edge900_config;

public class sdi_dest_ip_t {
    
    public long dest_ip;
    
}
