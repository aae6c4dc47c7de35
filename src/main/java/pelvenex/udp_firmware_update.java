/*
 * Pushes a firmware image from the classpath to a unit reached through a UDP gateway. It uses one
 * socket bound to local port 8889 and sends every command to port 8889 on the gateway.
 * send_firmware runs fixed stages in order: a version query that may stop on a downgrade or
 * same-version answer, three erase requests, the sector-by-sector wsec transfer, a CRC query whose
 * answer must match the expected CRC, and bootload commands sent without waiting for replies. Each
 * command can carry the remote_cmd prefix so the gateway passes it on, progress and failures go to
 * the progress panel, and the caller's abort flag is polled during the transfer.
 */
package pelvenex;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * udp firmware update class. handles sending firmware updates to remote units
 */
class udp_firmware_update
{
    /**
     * Expected CRC for the current call, stored lowercased by send_firmware and compared as text
     * with the CRC the unit reports after the transfer.
     */
    String new_firmware_crc = "";
    /**
     * Release date of the image, used two ways: parsed as a number for the downgrade check and
     * matched as a substring in the same-version check.
     */
    String firmware_release_date = "";
    /**
     * Set from the caller's argument at the start of each send_firmware call.
     */
    configFrame parent;


    /**
     * handles sending a firmware update to a remote unit
     * @param parent - configFrame object of caller
     * @param gw_ip - ip of gateway
     * @param remote_cmd - command prefix used to reach the end unit
     * @param pp - progress panel reference for status updates
     * @param crc_to_use - crc of new firmware file
     * @param release_date - release date of new firmware
     * @param filename - filename of bin file
     * @param mode - bootloader mode (starts with bl when running in bootloader)
     * @param is_bootloader - true if the file is a bootloader image
     * @return  0 - ok
     *          1 - firmware already up-to-date
     *          -1 - error or user abort
     */
    public int send_firmware(configFrame parent,String gw_ip,
                    String remote_cmd,progressPanel pp,String crc_to_use,String release_date,
                    String filename, String mode, boolean is_bootloader)

    {
        DatagramSocket socket = null;
        String response = "";
        String firmware_filename=filename;
        String erase_fw_cmd="erase_ext_flash";
        String get_flash_crc="get_ext_flash_crc";
        String version_cmd = "ver";
        
        
        this.parent = parent;
        // Lowercased here because the CRC reported by the unit is compared case-sensitively
        // against this value, so the reply must also be lowercase text to pass.
        new_firmware_crc = crc_to_use.toLowerCase();
        firmware_release_date = release_date;
        // Stays empty when remote_cmd is empty, so every command then goes to the gateway itself
        // with no prefix.
        String rcmd="";
        try
        {

            int UDP_CMD_PORT=8889;
        //open firmware file for reading and skip the 24 byte header
            InputStream fis = getClass().getResourceAsStream(firmware_filename);
            // The 24 header bytes are never sent; the first block read in the sector loop starts
            // right after them.
            fis.skip(24);
                int nrep=1;
            // Binds the same local port the remote side answers from; replies are accepted below
            // only when their source port is also 8889.
            socket = new DatagramSocket(8889);

             String ip_address = gw_ip;
             // Every receive waits at most 8 s. The version query's worst case is six receives
             // plus five 1 s pauses, about 53 s, before it gives up.
             socket.setSoTimeout(8000);
                if(remote_cmd.length() > 0)
                {
                
                    // remote_cmd is split on commas into node id, command, then three hop fields.
                    // Each non-zero hop adds one to nrep, so nrep runs from 1 to 4. Fewer than
                    // five fields throws into the outer handler, which fails the update.
                    rcmd = remote_cmd;
                    //figure out how many nodes from the hop counts

                    StringTokenizer st1 = new StringTokenizer(rcmd,",");
                    //skip nodeid
                    st1.nextToken();
                    //skip cmd
                    st1.nextToken();

                    if(!st1.nextToken().equals("0"))
                    {
                        nrep++;
                    }
                    if(!st1.nextToken().equals("0"))
                    {
                        nrep++;
                    }
                    if(!st1.nextToken().equals("0"))
                    {
                        nrep++;
                    }
                    System.out.println("nrep");
                }
                //send version command to make sure connectivity is good

                byte[] out_buffer = new byte[1500];
                byte[] in_buffer = new byte[1500];
                String cmd="";
                int cmd_len=0;
                System.out.println("\r\nremote_cmd:"+remote_cmd);
                cmd = version_cmd;


                try
                {
                   if(rcmd.length() > 0)
                   {
                        
                        // The prefix is joined directly to the command with no separator added, so
                        // remote_cmd must already end the way the gateway expects.
                        cmd = rcmd + cmd;

                        
                   }
                   cmd_len = cmd.length();

                   // Bytes come from the platform default charset; all commands go to the gateway
                   // address on port 8889.
                   DatagramPacket out_packet = new DatagramPacket(cmd.getBytes(),cmd_len,
                                                   InetAddress.getByName(ip_address),8889);
                   DatagramPacket in_packet = new DatagramPacket(in_buffer,in_buffer.length);
                   // Up to six send-and-wait attempts. The first reply from port 8889 ends the
                   // loop whatever it says, after the checks below.
                   for(int trys=0;trys < 6;trys++)
                   {
                        socket.send(out_packet);

                        try
                        {
                                // A timeout is swallowed here. On a fresh packet getPort stays -1,
                                // so the port test fails and the loop moves to the retry count.
                                socket.receive(in_packet);
                        } catch (Exception e){}

                        if(in_packet.getPort() == UDP_CMD_PORT)
                        {
                            byte[] bin = in_packet.getData();
                            // The string covers the whole 1500-byte buffer, not just the received
                            // length; later checks therefore use tokens, trim or contains rather
                            // than exact equality.
                            response = new String(bin);
                            
                            //check to see if application firmware version is greater than file
                            //to see if its a downgrade
                            try
                            {
                                //the version is the third token of the response
                                StringTokenizer fv_st = new StringTokenizer(response," ,");
                                fv_st.nextToken(); //skip preamble
                                fv_st.nextToken();
                                // response is replaced by the third token, so the same-version
                                // check further down looks only at this token. If tokenizing
                                // throws first, response keeps the full reply.
                                response = fv_st.nextToken();
                                // trim removes the zero padding that sticks to the last token,
                                // since only spaces and commas split it. Example: a reply "ver 1
                                // 42" gives mfv 42, and with release_date "40" the dialog appears
                                // because 42 > 40.
                                long mfv = new Long(response.trim());
                                long cfv = new Long(firmware_release_date.trim());
                                System.out.println("mfv "+mfv);
                                System.out.println("cfv "+cfv);
                                if(mfv > cfv)
                                {
                                    //warn user
                                    int n = JOptionPane.showConfirmDialog(
                                            parent,
                                            "Would you like to downgrade the firmware version?\r\n"+
                                            "The configuration utility will close after the update is done.",
                                            "Warning Firmware Already Newer",
                                            JOptionPane.YES_NO_OPTION);
                                    // Only an explicit No aborts; closing the dialog returns a
                                    // different option and the update goes on.
                                    if(n==JOptionPane.NO_OPTION)
                                    {
                                        pp.setStatus("aborting firmware downgrade.");
                                        socket.close();
                                        return -1;
                                    }
                                }
                            }
                            catch(Exception ee){ee.printStackTrace();}

                            // Of the four combinations, a bootloader image while already in
                            // bootloader mode stops here with 0, and only an application image
                            // outside bootloader mode gets the same-version check. The other two
                            // combinations go straight to erasing.
                            if(is_bootloader && mode.startsWith("bl"))
                            {
                                System.out.println("error:" + response);
                                pp.setStatus("can't update bootloader while running"+" in the bootloader");
                                pp.setPercentDone(100);
                                socket.close();
                                // Returns 0, the success code, even though nothing was written.
                                return 0;
                            } else if (!is_bootloader && !mode.startsWith("bl")){
                                //check if the version matches the new firmware
                                if(response.contains(firmware_release_date))
                                {
                                    System.out.println("error:" + response);
                                    pp.setStatus("firmware already up-to-date.");
                                    //warn user
                                            int n = JOptionPane.showConfirmDialog(
                                            parent,
                                            "Firmware already up-to-date. Would you like to continue anyways?\r\n"+
                                            "The configuration utility will close after the update is done.",
                                            "Warning Firmware Already up-to-date",
                                            JOptionPane.YES_NO_OPTION);
                                    // Returning 1 tells the caller the unit already has this
                                    // release and the user chose not to rewrite it.
                                    if(n==JOptionPane.NO_OPTION)
                                    {
                                        pp.setPercentDone(100);
                                        socket.close();
                                        return 1;
                                    }

                                }
                            }
                            break;

                        }
                        // Reached only when the sixth attempt also got no reply from port 8889.
                        if(trys == 5)
                        {
                            pp.setStatus("no response from remote unit. aborting.");
                            System.out.println("no response");
                            socket.close();
                            return -1;
                        }

                        // One second between attempts, on top of the 8 s receive timeout.
                        Thread.sleep(1000);
                   }
                }
                catch (Exception e) {e.printStackTrace();}

               //erase flash cmd
               try    {
                   // First of three erase rounds. Each sends one request, waits once, and accepts
                   // only a reply containing "erasing external flash"; anything else ends the
                   // update with -1.
                   cmd = erase_fw_cmd;
                    if(rcmd.length() > 0)
                    {
                       
                                           cmd = rcmd + cmd;
                       
                    }
                    cmd_len = cmd.length();

                   DatagramPacket out_packet = new DatagramPacket(cmd.getBytes(),cmd_len,
                                                   InetAddress.getByName(ip_address),8889);
                   DatagramPacket in_packet = new DatagramPacket(in_buffer,in_buffer.length);
                   System.out.println(cmd);
                   socket.send(out_packet);

                        try
                        {
                                socket.receive(in_packet);
                        } catch (Exception e){}

                        // in_packet is new for this round, so a timed-out receive leaves its port
                        // unset and lands in the no-response branch.
                        if(in_packet.getPort() == UDP_CMD_PORT)
                        {
                            byte[] bin = in_packet.getData();
                            response = new String(bin);

                            if(response.contains("erasing external flash"))
                            {
                                pp.setStatus("erasing flash");
                                System.out.println(response);
                            }
                            else
                            {
                                System.out.println("error:" + response);
                                pp.setStatus("error. aborting.");
                                socket.close();
                                return -1;
                            }
                        }
                        else
                        {
                                pp.setStatus("no response from remote unit. aborting.");
                                System.out.println("no response");
                                socket.close();
                                return -1;
                        }

                        
                   }
                catch (Exception e) {e.printStackTrace();}
               
               //erase flash cmd
                try    {
               
                   // Second erase round, identical to the first and with the same pass and fail
                   // rules.
                   cmd = erase_fw_cmd;
                    if(rcmd.length() > 0)
                    {
                       
                                           cmd = rcmd + cmd;
                       
                    }
                    cmd_len = cmd.length();

                   DatagramPacket out_packet = new DatagramPacket(cmd.getBytes(),cmd_len,
                                                   InetAddress.getByName(ip_address),8889);
                   DatagramPacket in_packet = new DatagramPacket(in_buffer,in_buffer.length);
                   System.out.println(cmd);
                   socket.send(out_packet);

                        try
                        {
                                socket.receive(in_packet);
                        } catch (Exception e){}

                        if(in_packet.getPort() == UDP_CMD_PORT)
                        {
                            byte[] bin = in_packet.getData();
                            response = new String(bin);

                            if(response.contains("erasing external flash"))
                            {
                                pp.setStatus("erasing flash");
                                System.out.println(response);
                            }
                            else
                            {
                                System.out.println("error:" + response);
                                pp.setStatus("error. aborting.");
                                socket.close();
                                return -1;
                            }
                        }
                        else
                        {
                                pp.setStatus("no response from remote unit. aborting.");
                                System.out.println("no response");
                                socket.close();
                                return -1;
                        }

                        
                   }
                catch (Exception e) {e.printStackTrace();}
                //erase flash cmd
                try    {

                   // Third erase round; the sector transfer starts only after all three rounds are
                   // acknowledged.
                   cmd = erase_fw_cmd;
                    if(rcmd.length() > 0)
                    {

                                           cmd = rcmd + cmd;

                    }
                    cmd_len = cmd.length();

                   DatagramPacket out_packet = new DatagramPacket(cmd.getBytes(),cmd_len,
                                                   InetAddress.getByName(ip_address),8889);
                   DatagramPacket in_packet = new DatagramPacket(in_buffer,in_buffer.length);
                   System.out.println(cmd);
                   socket.send(out_packet);

                        try
                        {
                                socket.receive(in_packet);
                        } catch (Exception e){}

                        if(in_packet.getPort() == UDP_CMD_PORT)
                        {
                            byte[] bin = in_packet.getData();
                            response = new String(bin);

                            if(response.contains("erasing external flash"))
                            {
                                pp.setStatus("erasing flash");
                                System.out.println(response);
                            }
                            else
                            {
                                System.out.println("error:" + response);
                                pp.setStatus("error. aborting.");
                                socket.close();
                                return -1;
                            }
                        }
                        else
                        {
                                pp.setStatus("no response from remote unit. aborting.");
                                System.out.println("no response");
                                socket.close();
                                return -1;
                        }


                   }
                catch (Exception e) {e.printStackTrace();}


                // sector_number counts sectors the unit has acknowledged, len is the byte count of
                // the current block, tlen and want track a block read in progress, next_sector
                // says a new block must be read, and timeout forces another pass.
                int sector_number=0;
                int len=0;
                int tlen=0;
                int want=0;
                int offset;
                boolean first_sector=true;
                boolean next_sector=true;
                boolean timeout = false;
                // The loop goes on while the last block was full, on the first pass, or after a
                // pass that set timeout. The cap of 1024 sectors limits the image to 1024 × 512 =
                // 524288 bytes after the header.
                while(sector_number < 1024 && (len == 512 || first_sector || timeout))
                {
                    //check to see if the user has aborted the operation
                    try
                    {
                    // The abort flag is read between sectors, and while a sector is being retried.
                    if(parent.isFirmwareAbort())
                    {
                        pp.setPercentDone(0);
                        pp.setStatus("aborting firmware update");

                        //send reset cmd
                        String bl_cmd = "reset";
                        // The reset is sent three times, each after a 2 s pause, and no reply is
                        // read, so an abort takes about 6 s before returning -1.
                        cmd = bl_cmd;
                        if(rcmd.length() > 0)
                        {

                                               cmd = rcmd + cmd;

                        }
                        cmd_len = cmd.length();

                       DatagramPacket out_packet = new DatagramPacket(cmd.getBytes(),cmd_len,
                                                       InetAddress.getByName(ip_address),8889);
                            Thread.sleep(2000);
                       socket.send(out_packet);
                                    Thread.sleep(2000);
                       socket.send(out_packet);
                               Thread.sleep(2000);
                       socket.send(out_packet);
                            pp.setStatus("done.");
                        socket.close();

                        return -1;
                    }
                    // Cleared on every pass, so len is 0 on a pass that reads no new block.
                    timeout=false;
                    tlen=0;
                   len = 0;
                   want=512;
                   //read the next 512 byte block behind the 12 byte wsec header
                   if(next_sector)
                   {
                        if(rcmd.length() > 0)
                        {

                            // Data goes after the prefix and the 12-byte wsec header. With a
                            // 10-character prefix it starts at offset 22 and fills up to offset
                            // 533.
                            offset = 12 + rcmd.length();
                            while(tlen != 512 )
                            {
                               // read may return fewer bytes than asked, so the loop keeps reading
                               // until 512 bytes are in. Example: reads of 300 then 212 make tlen
                               // 512, with want dropping to 212 then 0.
                               len = fis.read(out_buffer,offset,want);

                               if(len == -1) break; //EOF
                               tlen += len;
                               offset += len;

                               want -= len;
                            }

                            // A final short block, for example 100 bytes, gives len 100. After it
                            // is acknowledged, the loop condition len == 512 fails and the
                            // transfer ends.
                            len=tlen;
                        }
                        else
                        {

                            while(tlen != 512 )
                            {
                               // Without a prefix the data starts right after the 12-byte header.
                               len = fis.read(out_buffer,12+tlen,want);

                               if(len == -1) break; //EOF
                               tlen += len;

                               want -= len;
                            }
                            len=tlen;

                        }
                        System.out.println("len:" + len);
                        next_sector=false;
                   }

                   // A zero-length block is sent only up to sector 300; past that an empty read
                   // ends the loop without sending.
                   if(sector_number <= 300 || len > 0)
                   {
                        // Progress is scaled to 380 sectors. Sector 95 shows 25% and sector 380
                        // shows 100%; larger images report over 100.
                        float percent_done = ((float)sector_number / (float)380) * (float)100;
                        pp.setPercentDone(percent_done);
                        pp.setStatus("sending block number " + sector_number);

                        //send the firmware data to the device to write to flash
                        ByteBuffer bb = ByteBuffer.wrap(out_buffer);
                        bb.order(ByteOrder.LITTLE_ENDIAN);

                        if(rcmd.length() > 0)
                        {
                            // Prefix bytes go at position 0, which is why the data read above
                            // starts 12 bytes past the prefix length.
                            bb.put(rcmd.getBytes());
                        }
                        cmd = "wsec";
                        bb.put(cmd.getBytes());
                        // The sector number and length are written as 4-byte little-endian ints.
                        // Sector 3 becomes the bytes 03 00 00 00.
                        bb.putInt(sector_number);
                        //the first sector is sent with a length of 0, the rest with the real len
                        if(first_sector)
                        {
                            bb.putInt(0);
                        }
                        else
                        {
                            bb.putInt(len);
                        }
                        // Packet length is header plus data plus prefix: with a 10-character
                        // prefix and a full block, 4 + 4 + 4 + 512 + 10 = 534. On the first pass
                        // len holds the bytes read, so the data goes out even though the length
                        // field says 0.
                        cmd_len = 4 + 4 + 4 + len + rcmd.length();
                        DatagramPacket out_packet = new DatagramPacket(out_buffer,cmd_len,
                                                        InetAddress.getByName(ip_address),8889);
                        // A zeroed buffer for each sector, so the reply string does not keep bytes
                        // from earlier sectors' replies.
                        in_buffer = new byte[1500];
                        cmd_len=0;
                        DatagramPacket in_packet = new DatagramPacket(in_buffer,in_buffer.length);

                        //keep trying until the packet gets to the remote unit.
                        //this may take a while depending on hops and retries
                        while(true)
                        {
                            // an abort ends the retries; the next pass sends the reset
                            if(parent.isFirmwareAbort())
                            {
                                timeout = true;
                                break;
                            }
                            // There is no retry limit; the same packet is resent until the
                            // matching acknowledgement arrives or the abort flag is set.
                            socket.send(out_packet);


                            try
                            {
                                try
                                {
                                    socket.receive(in_packet);
                                } catch (Exception e){timeout=true;}

                                // A timeout on the first try leaves the fresh packet's port unset,
                                // so it goes to the else branch and the packet is resent.
                                if(in_packet.getPort() == UDP_CMD_PORT)
                                {
                                    byte[] bin = in_packet.getData();
                                    response = new String(bin);

                                    // The acknowledgement must name the current sector. For sector
                                    // 7 the reply must contain "wsec,7,okay"; a late "wsec,6,okay"
                                    // does not match and the packet is resent.
                                    if(response.contains("wsec," + sector_number + ",okay"))
                                    {
                                        // After the first acknowledgement sector_number stays 0
                                        // and a new block is read. That block goes out again as
                                        // sector 0 with its real length, so file block k+1 is sent
                                        // as sector k.
                                        if(!first_sector)
                                        {
                                            sector_number++;
                                        }
                                        next_sector=true;
                                        if(first_sector)
                                        {
                                            // Setting len to 512 keeps the loop condition true for
                                            // the pass that sends real sector 0.
                                            len=512;
                                            first_sector=false;
                                        }

                                        System.out.println(response);
                                        break;
                                    }


                                }
                                else
                                {
                                    timeout = true;
                                }

                            } catch (Exception e)
                            {
                                timeout = true;
                                e.printStackTrace();
                            }

                        }

                   }



                    } catch(Exception e)
                    {
                        // An exception outside the retry loop sets timeout so another pass runs.
                        // next_sector stays false, so no new block is read.
                        timeout = true;
                    }
                }

            
               //send get ext crc cmd (host -> kite)
                String ext_flash_crc = "";
                // The CRC request is sent once. The loop below only listens again on each try and
                // does not resend.
                try  {


                   in_buffer = new byte[1500];
                   cmd_len=0;
                    String bl_cmd = get_flash_crc;
                    cmd = bl_cmd;
                    if(rcmd.length() > 0)
                    {
                        
                                           cmd = rcmd + cmd;
                        
                    }
                    cmd_len = cmd.length();

                   DatagramPacket out_packet = new DatagramPacket(cmd.getBytes(),cmd_len,
                                                   InetAddress.getByName(ip_address),8889);
                   pp.setStatus("verifying firmware crc");
                   DatagramPacket in_packet = new DatagramPacket(in_buffer,in_buffer.length);
                   socket.send(out_packet);
                   for(int trys=0;trys < 6;trys++)
                   {

                        try
                        {
                                socket.receive(in_packet);
                        } catch (Exception e){}

                        // The first reply from port 8889 decides the outcome: either it carries
                        // the CRC or the update fails with that reply shown.
                        if(in_packet.getPort() == UDP_CMD_PORT)
                        {
                            byte[] bin = in_packet.getData();
                            response = new String(bin);
                            if(response.contains("ext_app_crc:"))
                            {
                                // Takes everything from index 14 to the end of the padded buffer.
                                // The zero bytes left over are removed by the trim calls below.
                                ext_flash_crc = response.substring(14,response.length());
                                break;
                            }
                            else
                            {
                                System.out.println("error:" + response);
                                pp.setStatus("error: " + response + " aborting");
                                socket.close();
                                return -1;
                            }

                        }
                        // Six receives of up to 8 s each, with 1 s pauses, about 53 s in all,
                        // before giving up.
                        if(trys == 5)
                        {
                            System.out.println("no response");
                            pp.setStatus("no response. aborting");
                            socket.close();
                            return -1;
                        }
                        Thread.sleep(1000);
                   }
                }
                catch (Exception e){e.printStackTrace();};
                // Whatever ext_flash_crc holds here, including its value if the CRC exchange
                // threw, is what the check below compares.
                in_buffer = new byte[1500];
                //need to make sure the crc returned from the remote end is the same as the expected firmware crc
                if(!ext_flash_crc.trim().equals(new_firmware_crc))
                {
                    System.out.println("incorrect ext flash crc: " + ext_flash_crc.trim());
                    pp.setStatus("firmware crc check failed");
                    socket.close();
                    return -1;
                }

               //send bootload cmd (host -> kite)
                String bl_cmd = "bootload "+ext_flash_crc.trim();
               System.out.println(bl_cmd);
                cmd = bl_cmd;
                try  {
                   in_buffer = new byte[1500];
                   cmd_len=0;
                    if(rcmd.length() > 0)
                    {
                        
                                           cmd = rcmd + cmd;
                        
                    }
                    cmd_len = cmd.length();

                   DatagramPacket out_packet = new DatagramPacket(cmd.getBytes(),cmd_len,
                                                   InetAddress.getByName(ip_address),8889);

                   DatagramPacket in_packet = new DatagramPacket(in_buffer,in_buffer.length);
                   pp.setStatus("requesting bootload");
                   // Pauses of 1 s, 3 s and 3 s around three sends, then 6 s more: about 16 s in
                   // total, with no reply read.
                   Thread.sleep(1000);
                   socket.send(out_packet);
                   Thread.sleep(3000);
                   socket.send(out_packet);
                   Thread.sleep(3000);
                   socket.send(out_packet);
                   Thread.sleep(3000);
                   Thread.sleep(3000);
                   // Marked done without any reply from the unit; the method returns 0 even if the
                   // sends above threw.
                   pp.setPercentDone(100);
                   pp.setStatus("done");
                    }
                  
                 catch (Exception e){};

                
        }
        catch (Exception e)
        {
            // a missing image, a short remote prefix or a busy port fails the update
            e.printStackTrace();
            // The socket may still be null if binding failed, hence the check before closing.
            if(socket != null)
            {
                socket.close();
            }
            return -1;
        }
        // Normal end after the bootload stage; the socket is released so a later call can bind
        // port 8889 again.
        if(socket != null)
        {
            socket.close();
        }
      return 0;  
    }
}
