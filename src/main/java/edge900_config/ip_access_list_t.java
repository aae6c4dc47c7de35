/*
 * Holds one IP access-list rule: a type (none, single address, address range or network with
 * netmask) and two 32-bit words whose meaning follows the type. set parses dotted addresses,
 * checks them for the given type and stores them through estUtils.htonl. When set returns an error
 * code the object is left unchanged. decode and encode move the same three fields as 4-byte ints
 * in a 12-byte record, and the getters turn them back into text.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estUtils.estUtils;

public class ip_access_list_t {
    public static final int IP_ACCESS_LIST_TYPE_NONE = 0;
    public static final int IP_ACCESS_LIST_TYPE_SINGLE = 1;
    public static final int IP_ACCESS_LIST_TYPE_RANGE = 2;
    public static final int IP_ACCESS_LIST_TYPE_NETMASK = 3;

    /**
     * Negative codes returned by set; 0 means the rule was stored.
     */
    public static final int ERROR_IP = -1;
    public static final int ERROR_START = -2;
    public static final int ERROR_STOP = -3;
    public static final int ERROR_NETWORK = -4;
    public static final int ERROR_NETMASK = -5;
    public static final int ERROR_TYPE = -6;

    int type = IP_ACCESS_LIST_TYPE_NONE;
    /**
     * Holds the address for SINGLE, the start for RANGE and the network for NETMASK; stop_netmask
     * is the range end or the netmask, and 0 for SINGLE.
     */
    long single_start_network = 0;
    long stop_netmask = 0;

    /**
     * Three 4-byte ints, matching what decode reads and encode writes.
     */
    static int size() {
        return 12;
    }

    public void decode(byte[] buf, int pos) {
        type = (int) (ePackets.getInt(buf, pos));
        pos += 4;
        single_start_network = ePackets.getInt(buf, pos);
        pos += 4;
        stop_netmask = ePackets.getInt(buf, pos);
    }

    /**
     * Both words are masked to 32 bits before being written as ints; pos advances by what setInt
     * returns.
     */
    public void encode(byte[] buf, int pos) {
        pos += ePackets.setInt(buf, pos, type);
        pos += ePackets.setInt(buf, pos, (int) (single_start_network & 0xFFFFFFFFl));
        ePackets.setInt(buf, pos, (int) (stop_netmask & 0xFFFFFFFFl));
    }

    /**
     * Any unknown type value also shows as NONE.
     */
    public String get_type() {
        switch (type) {
            case IP_ACCESS_LIST_TYPE_NONE:
                return "NONE";
            case IP_ACCESS_LIST_TYPE_SINGLE:
                return "SINGLE";
            case IP_ACCESS_LIST_TYPE_RANGE:
                return "RANGE";
            case IP_ACCESS_LIST_TYPE_NETMASK:
                return "NETMASK";
        }
        return "NONE";
    }

    /**
     * Prints the lowest byte of the stored word first, so 0x0100A8C0 reads as 192.168.0.1.
     */
    public String get_single_start_network() {
        return String.format("%d.%d.%d.%d",
                (single_start_network) & 0xFF,
                (single_start_network >> 8) & 0xFF,
                (single_start_network >> 16) & 0xFF,
                (single_start_network >> 24) & 0xFF);
    }

    /**
     * SINGLE has no second word to show; an entry that was never set prints 0.0.0.0.
     */
    public String get_stop_netmask() {
        if (type == IP_ACCESS_LIST_TYPE_SINGLE) {
            return "";
        }
        return String.format("%d.%d.%d.%d",
                (stop_netmask) & 0xFF,
                (stop_netmask >> 8) & 0xFF,
                (stop_netmask >> 16) & 0xFF,
                (stop_netmask >> 24) & 0xFF);
    }

    public int set(int _type, String _ip_start_network, String _stop_netmask) {
        int ret = 0;

        switch (_type) {
            case IP_ACCESS_LIST_TYPE_SINGLE: {
                long ip;
                // A negative result from atoip is taken as a parse error, and nothing is stored.
                if ((ip = estUtils.atoip(_ip_start_network, true)) < 0) {
                    ret = ERROR_IP;
                    break;
                }
                type = _type;
                single_start_network = estUtils.htonl(ip);
                stop_netmask = 0l;
                break;
            }
            case IP_ACCESS_LIST_TYPE_RANGE: {
                long start, stop;
                start = estUtils.atoip(_ip_start_network, true);
                stop = estUtils.atoip(_stop_netmask, true);
                if (start < 0) {
                    ret = ERROR_START;
                    break;
                }
                if (stop < 0) {
                    ret = ERROR_STOP;
                    break;
                }
                // The ends are compared as parsed, before htonl; a reversed range is rejected,
                // while start equal to stop is allowed.
                if (stop < start) {
                    return ERROR_STOP;
                }

                type = _type;
                single_start_network = estUtils.htonl(start);
                stop_netmask = estUtils.htonl(stop);
                break;
            }
            case IP_ACCESS_LIST_TYPE_NETMASK: {
                long network, netmask;
                network = estUtils.atoip(_ip_start_network, true);
                netmask = estUtils.atoip(_stop_netmask, true);
                if (network < 0) {
                    ret = ERROR_NETWORK;
                    break;
                }
                if (netmask < 0) {
                    ret = ERROR_NETMASK;
                    break;
                }
                type = _type;
                single_start_network = estUtils.htonl(network);
                stop_netmask = estUtils.htonl(netmask);
                break;
            }

            // NONE falls here too, so set can only store the other three types.
            default:
                ret = ERROR_TYPE;
                break;
        }
        return ret;
    }
}
