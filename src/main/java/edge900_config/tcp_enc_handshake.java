/*
 * Decodes a handshake reply: the header, a one-byte reply code and, only when that code is 0, a
 * 4-byte serial number followed by a model string. size() counts just the header and reply byte.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;

public class tcp_enc_handshake {
	public tcp_enc_hdr hdr = new tcp_enc_hdr();
	int reply;
	long serial_number;
	String model = null;
	
	public static int size(){
	  int        l = 0;
	       
	  l += tcp_enc_hdr.size();        
	  l += 1;             // reply
	       
	  return l;
	}


	public void decode(byte[] buf, int pos)
	{
	  hdr.decode(buf, pos);
	  pos += tcp_enc_hdr.size();

	  reply = ePackets.getByte(buf, pos); pos += 1;
	  if(reply == 0)
	  {
	  serial_number = ePackets.getInt(buf, pos); pos += 4;
	  model = ePackets.getString(buf, pos);
	  }
	}


	public void print()
	{
	hdr.print();
		System.out.printf("reply : %08X\n", reply);
		System.out.printf("model : %s\n", (model != null ? model : "") );
	}
}
