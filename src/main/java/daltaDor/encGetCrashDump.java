/*
 * Reads a crash dump from a device into a file, keeping one transferData per device in a doubly
 * linked list headed by cdata and guarded by a static lock. A caller adds a transfer, sets its
 * progress panel, then starts it, which sends a single crash dump request. After that, each
 * captured crash dump packet for the device has its payload, with the network headers stripped,
 * appended to the open file until a packet flags itself as the last. Nothing is sent back while
 * the dump streams in, and ended entries are unlinked by cleanTransfer on the next add or remove.
 */
package daltaDor;

import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estDiscovery.ePktInfo;
import com.seltemex.estPcap.estPcapData;

import java.io.File;
import java.io.FileOutputStream;

import org.joda.time.DateTime;
import org.pcap4j.packet.EthernetPacket;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.UdpPacket;

@SuppressWarnings("unused")
public class encGetCrashDump implements encTransferIface{

	private static final Object lock = new Object();

	public class transferData{

		private daltaDor parent;
		private encTransferStatus pp;
		private boolean clean_me;
		ePktInfo info;
		//list 
		public transferData next;
		public transferData prev;
		private int pkt_count =0;

		File f = null;
		private FileOutputStream fos;

		// why the dump file could not be made, or null
		private String open_error = null;

		/**
		 * FileOutputStream truncates any existing file at the path; an open failure is stored in
		 * open_error and reported by startTransfer.
		 */
		public transferData(ePktInfo info,daltaDor parent,String path_to_image){
			try{

				clean_me = false;
				next=null;
				prev=null;
				this.parent = parent;
				this.info = info;
				f =new File(path_to_image);
				fos = new FileOutputStream(f);

			}catch(Exception e){
				open_error = e.toString();
			}

		}
		public void setProgressPanel(encTransferStatus pp){

			this.pp= pp;

		}

		/**
		 * Needs the progress panel set first; returns false when the file could not be opened or
		 * anything throws.
		 */
		public boolean startTransfer(){

			try{

				if(open_error != null) {
					// nothing is asked of the radio when its dump cannot be saved
					pp.setStatus("get crashdump failed: " + open_error);
					clean_me = true;
					return false;
				}
				pp.startTimer(new DateTime());

				pp.setStatus("Get CrashDump Started");

				byte[] packet =ePackets.genCrashdump(info,false);
				parent.ep.sendPacket(info.pd(), info.mac(), packet);

				return true;
			}catch(Exception e){

			}
			return false;
		}

		/**
		 * Matches on MAC, and also on the source IP when the device is reached over UDP.
		 */
		boolean isMe(byte[] mac,byte[] ip){
			if(ePackets.BinCompare(info.mac(), 0, mac, 0, info.mac().length)){	
				if(info.isUDP()){
					return ePackets.BinCompare(info.ip_src(), 0, ip, 0, info.ip_src().length);	
				}
				return true;
			}
			return false;

		}

		public void cancelTransfer(){

			pp.setStatus("crashdump canceled");
			pp.invalidate();
			pp.stopTimer();
			clean_me = true;
		}
		public boolean cleanMe(){
			return clean_me;
		}

		/**
		 * Returns false for packets that are not crash dump packets, fail a checksum, or arrive
		 * after the end; returns true for each crash dump packet, even when writing it failed.
		 */
		public synchronized boolean handle(estPcapData pdata,byte[] src,Packet packet) {

			if(clean_me){
				pp.stopTimer();
				return false;
			}

			int pos = 0;

			EthernetPacket.EthernetHeader hdrEth = null;
			IpV4Packet.IpV4Header hdrIp = null;
			UdpPacket.UdpHeader hdrUdp = null;

			if (packet == null) return false;

			if (packet.contains(org.pcap4j.packet.EthernetPacket.class)) {
				hdrEth = packet.get(EthernetPacket.class).getHeader();
				pos += hdrEth.length();
			} else {
				return false;
			}

			if (packet.contains(org.pcap4j.packet.IpV4Packet.class)) {
				hdrIp = packet.get(IpV4Packet.class).getHeader();
				pos += hdrIp.length();
				if(!hdrIp.hasValidChecksum(false)){
					return false;
				}

				//UDP is only checked on top of IPv4
				if (packet.contains(org.pcap4j.packet.UdpPacket.class)) {
					hdrUdp = packet.get(UdpPacket.class).getHeader();
					pos += hdrUdp.length();
					if(!packet.get(UdpPacket.class).hasValidChecksum(hdrIp.getSrcAddr(),hdrIp.getDstAddr(),false)){
						return false;
					}
				}
			}
			// pos is the payload offset after the Ethernet header and any IPv4 and UDP headers.
			byte[] bytes = packet.getRawData();

			if(ePackets.isDead(packet, ePackets.DEAD_CRASHDUMP)){


				try {
					fos.write(bytes,pos,bytes.length-pos);
					// The packet is counted before its flag is read; a 1 at payload offset 5 marks
					// the last packet, which closes the file and ends the transfer.
					pkt_count +=1;
					//update status bar
					if(bytes[pos+5]==1){
						pp.setStatus("Get CrashDump Done");
						pp.setPercentDone(100.0);
						clean_me =true;
						fos.close();
					}else{
						pp.setStatus("Get CrashDump Packets: "+pkt_count);

						//update percent progress bar
						double percent_done =((double) pkt_count/100)*100.0;
						// No total is known, so the percent equals the packet count: 37 packets
						// show 37.0.
						pp.setPercentDone(percent_done);
					}
					pp.invalidate();

				} catch (Exception e) {
					// An exception is only printed; the transfer stays open and handle still
					// returns true.
					e.printStackTrace();
				}


			}
			else{
				return false;
			}
			if(clean_me){
				pp.stopTimer();
			}
			return true;
		}//handle
	}



	/**
	 * Head of the list of active dump transfers; null when there are none.
	 */
	private transferData cdata =null;
	/*
	 * cdata = crash data
	 */

	private void cleanTransfer(){

		// Unlinks each entry marked clean_me, rescanning from the head after each removal.
		synchronized (lock) {
			transferData next =cdata;
			while(next!=null){
				if(next.cleanMe()){
					if(next.equals(cdata)){
						if(next.next !=null){
							cdata =next.next;
						}else{
							cdata =null;
						}
					}else{
						if(next.prev!=null){
							next.prev.next =next.next;
						}
						if(next.next!=null){
							next.next.prev =next.prev;
						}
					}					
					next = cdata;
				}else{

					next = next.next;
				}
			}
		}
	}

	/**
	 * Returns the first entry accepting mac and ip, or null; every caller holds lock.
	 */
	private transferData getTransfer(byte[] mac,byte[] ip){
		if(cdata !=null){
			transferData next = cdata;
			while(next !=null){
				if(next.isMe(mac, ip)){
					return next;
				}
				next = next.next;
			}

		}
		return null;
	}

	/**
	 * Appends at the tail after purging ended entries.
	 */
	public void addTransfer(ePktInfo info,daltaDor parent,String path_to_image){
		cleanTransfer();

		synchronized (lock) {
			transferData fd = new transferData(info,parent,path_to_image);
			if(cdata !=null){
				transferData next = cdata;
				while(next !=null){
					if(next.next ==null){
						next.next= fd;
						fd.prev= next;
						break;
					}
					next = next.next;
				}

			}else{
				cdata = fd;
			}
		}
	}

	public void removeTransfer(byte[] mac,byte[] ip){
		cleanTransfer();

		synchronized (lock) {
			transferData fd = getTransfer(mac,ip);
			if(fd !=null){
				if(fd.equals(cdata)){
					if(fd.next !=null){
						cdata =fd.next;
					}else{
						cdata =null;
					}
				}else{
					if(fd.prev !=null){
						fd.prev.next =fd.next;
					}
					if(fd.next !=null){
						fd.next.prev =fd.prev;
					}
				}
			}
		}
	}

	public void setProgressPanel(byte[] mac,byte[] ip,encTransferStatus pp){

		synchronized (lock) {
			transferData fd = getTransfer(mac,ip); 
			if(fd !=null){
				fd.setProgressPanel(pp);
			}
		}
	}

	public boolean startTransfer(byte[] mac,byte[] ip) {
		synchronized (lock) {
			transferData fd = getTransfer(mac,ip); 
			if(fd !=null){
				return fd.startTransfer();
			}
		}
		return false;
	}


	@Override
	public void cancelTransfer(byte[] mac,byte[] ip) {
		synchronized (lock) {
			transferData fd = getTransfer(mac,ip);
			if(fd !=null){
				fd.cancelTransfer();
			}
		}

	}
	/**
	 * Routes a captured packet to its device's entry; unmatched packets return false.
	 */
	public boolean handle(byte[] mac,byte[] ip, estPcapData pdata,Packet packet) {
		synchronized (lock) {
			transferData fd = getTransfer(mac,ip);
			if(fd !=null){
				return fd.handle(pdata, mac, packet);
			}
		}
		return false;
	}





}//end class
