/*
 * Polls a list of hosts over Modbus TCP and builds a text table of each host's wireless peers from
 * its input registers. setHosts replaces the list, and each getReport call walks it from host_n
 * until a null entry or the end of the 128 slots. For each host it opens a master, reads a peer
 * count, then reads six registers per peer and writes one formatted line per peer under a header.
 * The fields results and host_n carry state between calls.
 */
package fenvinex;

import com.serotonin.modbus4j.BatchRead;
import com.serotonin.modbus4j.BatchResults;
import com.serotonin.modbus4j.ModbusFactory;
import com.serotonin.modbus4j.ModbusLocator;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.ip.IpParameters;

public class wdsMonitor {

    String results = "";
    /**
     * Index of the next host to poll; getReport resets it to 0 when it reaches the end of the
     * list.
     */
    int host_n = 0;
    String hosts[] = new String[128];
    String current_host;
    boolean loop = true;

    /**
     * Until setHosts is called, these three addresses are polled and the 125 null slots after them
     * end the list.
     */
    public wdsMonitor() {
        hosts[0] = "172.16.89.1";
        hosts[1] = "172.16.99.103";
        hosts[2] = "172.16.99.104";
        
        this.current_host = "";

    }

    /**
     * Copies at most 128 addresses into a fresh array. A shorter ips makes the copy throw at its
     * end, and the exception is swallowed, so the unfilled slots stay null and end the list. With
     * null ips nothing is copied and getReport returns no rows.
     */
    public void setHosts(String[] ips) {
        try {
            hosts = new String[128];
            for (int i = 0; i < hosts.length; i++) {
                hosts[i] = ips[i];
            }
        } catch (Exception ex) {

        }
    }

    public String getReport() throws Exception {
        
        ModbusFactory factory = new ModbusFactory();
        IpParameters params = new IpParameters();
        ModbusMaster master = null;

        BatchRead<Integer> batch = new BatchRead<Integer>();

        //Get wds links
        int port = 502;
        results = "";
       
        try {
            while (true) {
                // a failing host is skipped; polling resumes with the next one
                try {
                    while (true) {
                        // A null entry, or the end of a full list, ends the host list: the
                        // position rewinds to 0 and only the text gathered during this call is
                        // returned.
                        if (host_n >= hosts.length || hosts[host_n] == null) {
                            host_n = 0;
                            return results;
                        }
                        batch = new BatchRead<Integer>();
                        // Each host gets its own master. The previous one is destroyed first, and
                        // the finally block destroys the last one.
                        if (master != null) {
                            master.destroy();
                            master = null;
                        }
                        if(hosts[host_n] == null)
                            host_n = 0;   
                        this.current_host = hosts[host_n++];
                        params.setHost(this.current_host);
                        params.setPort(port);
                        params.setEncapsulated(false); //RTU, default is false
                        master = factory.createTcpMaster(params, false);
                        // With no retries and a 2000 ms timeout, one unreachable host delays the
                        // report by a bounded time before the outer catch moves on to the next
                        // host.
                        master.setRetries(0);
                        master.setTimeout(2000);
                        master.init();

                        short a = 1;
                        int range = 4; // input registers
                        int b = 0x01B6; // peer count, 438
                        int n = 7;

                        //execute multiple actions
                        batch.addLocator(0, new ModbusLocator(a, range, b, n));
                        BatchResults br = master.send(batch);
                        // With zero peers, only the header and the address are written, followed
                        // by the blank line below.
                        int npeers = (Integer) br.getValue(0);
                        results = results.concat(String.format("IP              Wlan Peer MAC      RSSI      RF DRATE     Link-State\n"));
                        results = results.concat(String.format("%-13s",this.current_host));
                        for (int j = 0; j < npeers; j++) {
                            batch = new BatchRead<Integer>();
                            int mac_hi = b + 2; //440
                            int mac_lo = b + 4; //442
                            int fwd_reg = b + 6; //444
                            int rssi_reg = 0x01C6; //454
                            int std_reg = rssi_reg + 10; //464
                            int drate_reg = std_reg + 2; //466

                            // each peer occupies a block of 40 registers
                            mac_hi += 40 * j;
                            mac_lo += 40 * j;
                            fwd_reg += 40 * j;
                            rssi_reg += 40 * j;
                            std_reg += 40 * j;
                            drate_reg += 40 * j;

                            // For peer j = 1, the 40-register offset gives mac_hi 480, mac_lo 482,
                            // fwd_reg 484, rssi_reg 494 and drate_reg 506. The six reads share one
                            // batch and are read back by keys 0 to 5.
                            batch.addLocator(0, new ModbusLocator(a, range, mac_hi, n));
                            batch.addLocator(1, new ModbusLocator(a, range, mac_lo, n));
                            batch.addLocator(2, new ModbusLocator(a, range, fwd_reg, n));
                            batch.addLocator(3, new ModbusLocator(a, range, rssi_reg, n));
                            batch.addLocator(4, new ModbusLocator(a, range, std_reg, n));
                            batch.addLocator(5, new ModbusLocator(a, range, drate_reg, n));

                            br = master.send(batch);

                            int mac = (Integer) br.getValue(0);
                            // %08x keeps leading zeros, so each value yields exactly four hex
                            // pairs; only the top two pairs of the first value are used.
                            String mac_hex = String.format("%08x", mac);
                            String mac1 = mac_hex.substring(0, 2);
                            String mac2 = mac_hex.substring(2, 4);
                            mac = (Integer) br.getValue(1);
                            mac_hex = String.format("%08x", mac);

                            // Example: a second value of 0x11223344 gives mac3 11, mac4 22, mac5
                            // 33 and mac6 44, which the format below prints as 33:44:11:22 after
                            // mac1 and mac2.
                            String mac3 = mac_hex.substring(0, 2);
                            String mac4 = mac_hex.substring(2, 4);
                            String mac5 = mac_hex.substring(4, 6);
                            String mac6 = mac_hex.substring(6, 8);

                            int fwd = (Integer) br.getValue(2);
                            int rssi_i = (Integer) br.getValue(3);
                            int std = (Integer) br.getValue(4);
                            int drate_i = (Integer) br.getValue(5);

                            // The register holds tenths, so a raw 540 prints as 54.0 Mbps.
                            double drate = drate_i;
                            drate /= 10.0;
                            String pad = "";
                            // The first peer shares its line with the 13-column address, so one
                            // space follows it. Later peers get 14 spaces to line up beneath it.
                            if (j == 0) {
                                pad = " ";
                            } else {
                                pad = "              ";
                            }

                            String fb = "";
                            // Any positive value shows as Forwarding; zero or a negative value
                            // shows as Blocking.
                            if (fwd > 0) {
                                fb = "Forwarding";
                            } else {
                                fb = "Blocking";
                            }

                            results = results.concat(String.format("%s  %s:%s:%s:%s:%s:%s  %-4ddBm   %-5.1f Mbps   %s\n", pad, mac1, mac2, mac5, mac6, mac3, mac4, rssi_i, drate, fb));
                        }
                        results = results.concat("\n");
                    }
                } catch (Exception ex) {
                }

            }
        } finally {
            if (master != null) {
                master.destroy();
            }
        }

    }

}
