/*
 * Builds one "bcmd," datagram from string arguments and sends it from a socket bound to the same
 * local port it targets on the radio. args[0] is the address, args[1] to args[3] are hop bytes,
 * args[4] the remote byte, args[5] the command text and args[6] a timeout factor. The socket is
 * kept in a field and closed at the start of each call and before each return. The call gives back
 * the accepted reply, else the last reply read from that port, else an empty string.
 */
package pelvenex;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 *
 * class to handle sending a UDP command to the radio using a given port. We send the command, then wait for up to
 * four reply packets, returning the first reply or the first later one that is a known acknowledgement
 *
 */
class udp_bcmd {

   String response = null;
   DatagramSocket socket = null;

   public String send_command(String args[]) {
      try {
         final int UDP_CMD_PORT = 8889;
         response = "";
         try {
            // Closing the previous call's socket frees the local port so the bind below can reuse
            // it.
            if (socket != null) socket.close();
         }
         catch (Exception e) {
         } //catching any errors when re-connecting of a port that was successfully connected
         socket = new DatagramSocket(UDP_CMD_PORT);

         String ip_address = args[0];
         String rep1 = args[1];
         String rep2 = args[2];
         String rep3 = args[3];
         String remote = args[4];
         String commandlist = args[5];

         //send a command
         byte[] out_buffer = new byte[9 + commandlist.length()];
         // The header is the five ASCII bytes "bcmd," followed by four single-byte fields, so the
         // command text starts at offset 9.
         out_buffer[0] = (byte) 'b';
         out_buffer[1] = (byte) 'c';
         out_buffer[2] = (byte) 'm';
         out_buffer[3] = (byte) 'd';
         out_buffer[4] = (byte) ',';
         // Only the low 8 bits are kept, so "300" becomes 44 and "256" becomes 0.
         out_buffer[5] = (byte) (0xff & Integer.valueOf(rep1).intValue());
         out_buffer[6] = (byte) (0xff & Integer.valueOf(rep2).intValue());
         out_buffer[7] = (byte) (0xff & Integer.valueOf(rep3).intValue());
         out_buffer[8] = (byte) (0xff & Integer.valueOf(remote).intValue());
         byte[] clbytes = commandlist.getBytes();
         for (int i = 0; i < clbytes.length; i++) {
            out_buffer[9 + i] = clbytes[i];
         }
         // Each nonzero hop byte adds one to the count used to scale the wait; the remote byte is
         // not counted.
         int nrep = 1;
         if (out_buffer[5] != 0) {
            nrep = nrep + 1;
         }
         if (out_buffer[6] != 0) {
            nrep = nrep + 1;
         }
         if (out_buffer[7] != 0) {
            nrep = nrep + 1;
         }
         // Example: one nonzero hop and args[6] "2" give nrep 2 and a wait of 2*300*2 = 1200 ms
         // for each receive below.
         socket.setSoTimeout(nrep * 300 * Integer.valueOf(args[6]).intValue());    //calc a guard timeout.
         byte[] in_buffer = new byte[1500];
         DatagramPacket out_packet = new DatagramPacket(out_buffer, out_buffer.length, InetAddress.getByName(ip_address),
              UDP_CMD_PORT);
         DatagramPacket in_packet = new DatagramPacket(in_buffer, in_buffer.length);
         socket.send(out_packet);

         //start receiving packets
         try {
            socket.receive(in_packet);
            // Packets from any other source port are ignored, but they still use up one of the
            // four reads.
            if (in_packet.getPort() == UDP_CMD_PORT) {
               byte[] bin = in_packet.getData();
               response = (new String(bin, 0, in_packet.getLength()));
               if (response.length() > 0) {
                  socket.close();
                  return response;
               }
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }

         // After the first read, a reply is returned only if check_response finds an
         // acknowledgement word; a timeout here is printed and the next read is tried.
         try {
            socket.receive(in_packet);
            if (in_packet.getPort() == UDP_CMD_PORT) {
               byte[] bin = in_packet.getData();
               response = (new String(bin, 0, in_packet.getLength()));
               if (response.length() > 0 && check_response(response) == 1) {
                  socket.close();
                  return response;
               }
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }

         try {
            socket.receive(in_packet);
            if (in_packet.getPort() == UDP_CMD_PORT) {
               byte[] bin = in_packet.getData();
               response = (new String(bin, 0, in_packet.getLength()));
               if (response.length() > 0 && check_response(response) == 1) {
                  socket.close();
                  return response;
               }
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }

         try {
            socket.receive(in_packet);
            if (in_packet.getPort() == UDP_CMD_PORT) {
               byte[] bin = in_packet.getData();
               response = (new String(bin, 0, in_packet.getLength()));
               if (response.length() > 0 && check_response(response) == 1) {
                  socket.close();
                  return response;
               }
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }

      if (socket != null) socket.close();

      return response;
   }  //end send_command

   //check for known returns
   public int check_response(String str) {
      // Returns 1 when the text contains "processed", "scheduled" or "resetting" anywhere,
      // otherwise 0.
      int resp = 0;
      if (str.indexOf("processed") >= 0) {
         resp = 1;
      }
      if (str.indexOf("scheduled") >= 0) {
         resp = 1;
      }
      if (str.indexOf("resetting") >= 0) {
         resp = 1;
      }
      return resp;
   }
}
