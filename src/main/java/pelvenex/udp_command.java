/*
 * Sends text or binary commands over UDP to a device on port 8889 and returns its reply, retrying
 * a fixed number of times. Each send method closes any socket held in the shared field, binds a
 * new one on local port 8889, and sets a receive timeout. It then loops: send the packet, wait for
 * one datagram, and accept it only if it came from port 8889 and is longer than min_len. abort
 * sets a flag and closes that shared socket, so a blocked receive ends and a loop that checks the
 * flag returns. The methods differ in what they send (text, or text plus a data block) and what
 * they return (String or byte copy).
 */
package pelvenex;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * One socket shared by every send method and by abort; each call replaces it, so an instance runs
 * one exchange at a time.
 */
class udp_command { DatagramSocket socket = null;
 /**
  * Set only by abort and checked before each send and after each receive by every loop except
  * send_command_shortdelay.
  */
 boolean do_abort = false;	


  /**
   * Closing the socket makes a pending receive throw; the loop catches that, and its next do_abort
   * check returns "" or null. If socket is null, the close throws and the exception is ignored.
   */
  public void abort() {
	  do_abort=true;
	  try { socket.close(); }
	  catch (Exception e){}
  }
  
  
  /**
   * Returns true when no socket is held, which is the state before any send and after the methods
   * that set socket to null at their end.
   */
  boolean is_busy() {
      if ( socket==null) {return true;}
      return false;
  }    


	/**
	 * Returns the reply decoded as UTF-8, or "" on abort, when every attempt fails, or when setup
	 * fails. A non-numeric timeout string makes Integer.valueOf throw, which ends in the outer
	 * catch and returns "".
	 */
	public String send_command(String ip_addr, String timeout, String cmd, int retries, int min_len) {
	String response="";    	
    
	try {    	    	
	int UDP_CMD_PORT=8889;
    // Closing the previous socket first frees port 8889 for the bind below; if the port is still
    // taken, the constructor throws and the outer catch handles it.
    try {if (socket!=null) {socket.close();} } catch (Exception  e) {}
    socket = new DatagramSocket(UDP_CMD_PORT);
    
    // every non-zero value among the 3rd to 5th fields lengthens the timeout
    int nrep = 1;
    // The first two comma-separated fields are skipped. If cmd has fewer than five fields,
    // nextToken throws and nrep keeps the count reached so far.
    try {
        StringTokenizer st1 = new StringTokenizer(cmd, ",");
        st1.nextToken();
        st1.nextToken();
        if (!st1.nextToken().equals("0")) {nrep++;}
        if (!st1.nextToken().equals("0")) {nrep++;}
        if (!st1.nextToken().equals("0")) {nrep++;}
    } catch (Exception e) {}
    
    String ip_address = ip_addr;
    // Example: timeout "2" and cmd "x,y,1,0,3" give nrep 3, so each receive waits up to
    // 300*3*2+800 = 2600 ms.
    socket.setSoTimeout((300 * nrep) * Integer.valueOf(timeout) + 800);
    String command=cmd;

    /* sending */
    byte[] out_buffer = new byte[1500]; 
    byte[] in_buffer = new byte[1500];
    out_buffer  = command.getBytes();
      DatagramPacket out_packet =  
        new DatagramPacket(out_buffer, 
                out_buffer.length,
                InetAddress.getByName(ip_address), 
                UDP_CMD_PORT);

		DatagramPacket in_packet = new DatagramPacket(in_buffer, in_buffer.length);    
		  
		  int i ;  	    

		  // Each attempt resends the same packet and waits for one datagram; a timeout or error is
		  // printed and the next attempt starts, so the worst case is retries times the timeout.
		  for (i = 0; i < retries; i++) { 
			  try {
				if (do_abort) {try { if (socket!=null) {socket.close();} }catch (Exception e) {} return "" ;}        
		        socket.send(out_packet); 
		        socket.receive(in_packet);
		        if (do_abort) { try { if (socket!=null) {socket.close();} } catch (Exception e) {} return "" ;}    
				response = "";
				// Replies from another source port, or no longer than min_len, leave response as
				// "" and the loop retries.
				if (in_packet.getPort() == UDP_CMD_PORT && in_packet.getLength() > min_len) {
					byte data[] = in_packet.getData();
					int offset = in_packet.getOffset();
					// Copies only getLength bytes from the packet offset, because the backing
					// 1500-byte array may hold more bytes than this reply.
					byte bin[] = new byte[in_packet.getLength()];
					for (int n = 0; n < bin.length; n++) {
						bin[n] = data[offset++];				  
					}              
					response = new String(bin, "UTF-8");
				}  

				if ( response.length()>min_len) {
					try {socket.close();} catch (Exception e) {}
					return response; 				  
				}              
			} catch (Exception e) {
				e.printStackTrace();
			}		      
		}	      
		// The loop ends without returning only when i equals retries, so exhausted attempts return
		// "" here; the closing steps below run only after an exception in the outer try.
		if (i==retries) {
			socket.close();
			return "";	      
		}
		  
	} catch (Exception  e) {}
	
	try {socket.close();} catch (Exception e) {}
	socket = null;
	System.out.println("response:"+response);		  
	return response;    }
	
		
	/**
	 * Same exchange and timeout as send_command, but returns a fresh copy of the reply bytes, or
	 * null on abort, exhausted retries or setup failure.
	 */
	public byte[] send_command_get_bytes(String ip_addr, String timeout, String cmd, int retries, int min_len) {   		    	
	    	try {
	    	int UDP_CMD_PORT=8889;
	        try {if (socket!=null) {socket.close();} } catch (Exception  e) {}
	        socket = new DatagramSocket(UDP_CMD_PORT);
	    
	        int nrep = 1;
	        try {
	            StringTokenizer st1 = new StringTokenizer(cmd, ",");
	            st1.nextToken(); 
	            st1.nextToken(); 
	            if (!st1.nextToken().equals("0")) {nrep++;}
	            if (!st1.nextToken().equals("0")) {nrep++;}
	            if (!st1.nextToken().equals("0")) {nrep++;}
	        } catch (Exception e) {}
	        	        
	        String ip_address = ip_addr;
	        socket.setSoTimeout((300 * nrep) * Integer.valueOf(timeout) + 800);
	        String command=cmd;

	        /* sending */
	        byte[] out_buffer = new byte[1500]; 
	        byte[] in_buffer = new byte[1500];
	        out_buffer = (new String(command)).getBytes();
	        
	      DatagramPacket out_packet =  
	        new DatagramPacket(out_buffer, 
	                out_buffer.length,
	                InetAddress.getByName(ip_address), 
	                UDP_CMD_PORT);

			  DatagramPacket in_packet = new DatagramPacket(in_buffer, in_buffer.length);    

			  byte[] bin= null;
			  for (int i = 0; i < retries; i++) { 
				  try {
				      
					  if (do_abort) { try { if (socket!=null) {socket.close();} } catch (Exception e) {} return null ;}        
				      
				      socket.send(out_packet); 
				      socket.receive(in_packet);
				      
					  if (do_abort) { try { if (socket!=null) {socket.close();} } catch (Exception e) {} return null ;}  
					  
					  // No text decoding here; the first accepted reply is copied and returned at
					  // once.
					  if (in_packet.getPort() == UDP_CMD_PORT && in_packet.getLength() > min_len) {
						  byte data[] = in_packet.getData();
						  int offset = in_packet.getOffset();
						  bin = new byte[in_packet.getLength()];
						  for (int n = 0; n < bin.length; n++) {bin[n] = data[offset++];}              
						  
						  try {if (socket!=null) {socket.close();} } catch (Exception e) {}
						  return bin; 				  
					  }              
				} catch (Exception e) {
					e.printStackTrace();
				}		      
			}	      
			
			  
		} catch (Exception  e) {
			if (socket!=null) {socket.close();}
			return null;}

		// Reached after all attempts fail; clearing socket makes is_busy report true.
		try {socket.close();}catch (Exception e) {}
		socket = null;
		return null;
	}	
	
	
	/**
	 * Sends the command text followed by data_table in one datagram and returns the reply as a
	 * String in the platform default charset, or null on abort, exhausted retries or setup
	 * failure.
	 */
	public String send_command_set_bytes(String ip_addr, String timeout, 
			                             String command, int retries,
			                             int min_len, byte[] data_table) {   		    	
	    	try {
	    	int UDP_CMD_PORT=8889;
	        try {if (socket!=null) {socket.close();} } catch (Exception  e) {}
	        socket = new DatagramSocket(UDP_CMD_PORT);
	    
	        int nrep = 1;
	        try {
	            StringTokenizer st1 = new StringTokenizer(command, ",");
	            st1.nextToken(); 
	            st1.nextToken(); 
	            if (!st1.nextToken().equals("0")) {nrep++;}
	            if (!st1.nextToken().equals("0")) {nrep++;}
	            if (!st1.nextToken().equals("0")) {nrep++;}
	        } catch (Exception e) {}
	        	        
	        String ip_address = ip_addr;
	        socket.setSoTimeout((300 * nrep) * Integer.valueOf(timeout) + 800);

	        /* sending */
	        int out_len=0;	        
	        // Buffer size is the command's char count plus 530; the packet length is the whole
	        // buffer, so unused tail bytes are sent as zeros.
	        if (command!=null) {out_len+=command.length();}
	        out_len+=512;
	        out_len+=18;
	        byte[] out_buffer = new byte[out_len]; 
	        byte[] in_buffer = new byte[1500];
	        byte[] cmd_bytes  = command.getBytes();
	        
	        // data follows the command text after one separator byte
	        int d_offset=1;
	        for ( int i=0; i<cmd_bytes.length; i++)  {out_buffer[i] =  cmd_bytes[i]; d_offset++;}
	        for ( int i=0; i<data_table.length; i++)  {out_buffer[i+d_offset] =  data_table[i];}

	        
	        DatagramPacket out_packet =  
	        new DatagramPacket(out_buffer, out_buffer.length, InetAddress.getByName(ip_address), UDP_CMD_PORT);

			  DatagramPacket in_packet = new DatagramPacket(in_buffer, in_buffer.length);    
			  
			  String response="";
			  byte[] bin= new byte[1];
			  int i ;  	    
			  for (i = 0; i < retries; i++) { 
				  try {
				      
					  if (do_abort) { try { if (socket!=null) {socket.close();} } catch (Exception e) {} return null ;}        
				      
				      socket.send(out_packet); 
				      socket.receive(in_packet);
				      
					  if (do_abort) { try { if (socket!=null) {socket.close();} } catch (Exception e) {} return null ;}  
					  
					  if (in_packet.getPort() == UDP_CMD_PORT && in_packet.getLength() > min_len) {
						  byte data[] = in_packet.getData();
						  int offset = in_packet.getOffset();
						  bin = new byte[in_packet.getLength()];						  
						  for (int n = 0; n < bin.length; n++) {bin[n] = data[offset++];}              
						  
						  
						  try {if (socket!=null) {socket.close();} } catch (Exception e) {}
						  
						  return new String(bin); 	   
					  }              
				} catch (Exception e) {
					e.printStackTrace();
				}		      
			}	      
			
			  
		} catch (Exception  e) {
			if (socket!=null) {socket.close();}
			return null;}

		try {socket.close();}catch (Exception e) {}
		socket = null;
		return null;
	}	
	
	
	
	/**
	 * Uses a fixed 50 ms receive timeout and no do_abort checks; errors in an attempt are skipped
	 * silently, and any outcome other than an accepted reply returns "".
	 */
	public String send_command_shortdelay(String ip_addr, String cmd, int retries, int min_len) {
		String response="";    	
	    
		try {    	    	
		int UDP_CMD_PORT=8889;
	    try {if (socket!=null) {socket.close();} } catch (Exception  e) {}
	    socket = new DatagramSocket(UDP_CMD_PORT);
	    
	    String ip_address = ip_addr;
	    socket.setSoTimeout(50);
	    String command=cmd;

	    /* sending */
	    byte[] out_buffer = new byte[1500]; 
	    byte[] in_buffer = new byte[1500];
	    out_buffer = (new String(command)).getBytes();
	      DatagramPacket out_packet =  
	        new DatagramPacket(out_buffer, 
	                out_buffer.length,
	                InetAddress.getByName(ip_address), 
	                UDP_CMD_PORT);

	      DatagramPacket in_packet = new DatagramPacket(in_buffer, in_buffer.length);    
			  
			  int i ;  	    
			  for (i = 0; i < retries; i++) { 
				  try {
				        socket.send(out_packet); 
				        socket.receive(in_packet);
				        
						response = "";
						if (in_packet.getPort() == UDP_CMD_PORT && in_packet.getLength() > min_len) {
							// getData returns the whole backing buffer, so decoding is bounded by
							// getLength from index 0, in the default charset.
							byte bin[] = in_packet.getData();	                
							response = new String(bin, 0, in_packet.getLength());	                
						}              
						if (response.length()>min_len) {
							try {socket.close();} catch (Exception e) {}
							return response; 				  
						}              
					} catch (Exception e) {}		      
			}	      
			if (i==retries) {
				socket.close();
				return "";	      
			}
			  
		} catch (Exception  e) {if (socket!=null) {socket.close();} return "";}
		
		try {socket.close();} catch (Exception e) {}
		socket = null;
		
		if (response==null) {response="";}
		System.out.println("response_sd:"+response);
		
		return response;    }

    
    /**
     * Same flow, timeout rule and UTF-8 decoding as send_command, returning the reply or "", but
     * failed attempts are swallowed without printing.
     */
    public String send_command_wait(String ip_addr, String timeout, String cmd, int retries, String wait_for, int min_len) {
    	String response="";    	
        
    	try {    	    	
		int UDP_CMD_PORT=8889;
        try {if (socket!=null) {socket.close();} } catch (Exception  e) {}
        socket = new DatagramSocket(UDP_CMD_PORT);
        
        int nrep = 1;
        try {
            StringTokenizer st1 = new StringTokenizer(cmd, ",");
            st1.nextToken();
            st1.nextToken();
            if (!st1.nextToken().equals("0")) {nrep++;}
            if (!st1.nextToken().equals("0")) {nrep++;}
            if (!st1.nextToken().equals("0")) {nrep++;}
        } catch (Exception e) {}
        
        String ip_address = ip_addr;
        socket.setSoTimeout((300 * nrep) * Integer.valueOf(timeout) + 800);
        String command=cmd;

        /* sending */
        byte[] out_buffer = new byte[1500]; 
        byte[] in_buffer = new byte[1500];
        out_buffer  = command.getBytes();
        DatagramPacket out_packet =  
        new DatagramPacket(out_buffer, 
                out_buffer.length,
                InetAddress.getByName(ip_address), 
                UDP_CMD_PORT);

		  DatagramPacket in_packet = new DatagramPacket(in_buffer, in_buffer.length);    
		  
		  int i ;  	    

		  for (i = 0; i < retries; i++) { 
			  try {
				  
				  if (do_abort) { try { if (socket!=null) {socket.close();} } catch (Exception e) {} return "" ;}        
				  
				  socket.send(out_packet); 
			      socket.receive(in_packet);
			      
				  if (do_abort) { try { if (socket!=null) {socket.close();} } catch (Exception e) {} return "" ;}    
				  
				  // Reset per attempt so a rejected reply from an earlier attempt cannot be
				  // returned.
				  response = "";
				  if (in_packet.getPort() == UDP_CMD_PORT && in_packet.getLength() > min_len) {					  
					  byte data[] = in_packet.getData();
					  int offset = in_packet.getOffset();
					  byte bin[] = new byte[in_packet.getLength()];
					  for (int n = 0; n < bin.length; n++) {
						  bin[n] = data[offset++];				  
						  }              
					  response = new String(bin, "UTF-8");					  
				  }  
				  
				  if (response.length()>min_len) {					  					  
					  try {socket.close();} catch (Exception e) {}					  					  
					  return response; 				  
				  }              
			} catch (Exception e) {}		      
		}	      
		if (i==retries) {
			socket.close();
			return "";	      
		}
		  
	} catch (Exception  e) {}

	// Runs only after an exception in the outer try, since exhausted retries return above.
	try {socket.close();} catch (Exception e) {}
	socket = null;

	return response;
	}    
	
}
