/*
 * Fetches a device's configuration and saves it to disk, keeping one transferData per device in a
 * doubly linked list headed by cdata. A caller adds a transfer, sets its progress panel, then
 * starts it; startTransfer sends the config request, and each later captured packet reaches
 * handle(mac, ip, ...), which finds the matching entry and lets it advance. The device first
 * replies with a header giving the total length and block size; the entry then asks for a burst,
 * stores each numbered block, and once every byte is in joins them and writes them as a plain file
 * or, unzipped, into a tar with the build string. List access runs under one static lock, and
 * ended entries are unlinked by cleanTransfer on the next add or remove.
 */
package daltaDor;

import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estDiscovery.ePktInfo;
import com.seltemex.estPcap.estPcapData;
import com.seltemex.estTarFile.estTarFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.joda.time.DateTime;
import org.pcap4j.packet.EthernetPacket;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.UdpPacket;

@SuppressWarnings("unused")
public class encGetConfig implements encTransferIface {

	/**
	 * Static, so one monitor guards the lists of every encGetConfig instance, and a slow handle
	 * call delays all of them.
	 */
	private static final Object lock = new Object();

	/**
	 * State of one config fetch from one device; it is also a list node, and next and prev are
	 * only changed under lock.
	 */
	public class transferData{

		private daltaDor parent;
		private encTransferStatus pp;
		/**
		 * Set once the transfer ends (done, failed, refused or cancelled); handle then ignores
		 * packets and cleanTransfer unlinks the entry later.
		 */
		private boolean clean_me;
		// why the file to save to could not be made, or null
		private String open_error = null;
		private long bytes_left;

		private long max_block_len;

		/**
		 * Sum of the lengths of the distinct blocks stored so far; the transfer is complete when
		 * it reaches data_len.
		 */
		private long data_in;
		private long data_len;
		/**
		 * One slot per block; data_lens[i] stays 0 until block i arrives, which is how repeated
		 * blocks are recognised.
		 */
		private byte[][] data;
		private long[] data_lens;
		private byte[] gzdata =null;
		private String build;
		ePktInfo info;

		//list 
		public transferData next;
		public transferData prev;

		private BufferedInputStream bis = null;

		private GZIPInputStream gis = null;
		ByteArrayInputStream bais = null;
		estTarFile tar = new estTarFile();

		/**
		 * Non-null only for the edge900 model; handle uses this to choose between writing the gzip
		 * bytes as they are and building the tar.
		 */
		File f = null;
		private FileOutputStream fos;

		private String model;



		/**
		 * A failure to open the output is stored in open_error rather than thrown, so the entry is
		 * still added and the error surfaces in startTransfer.
		 */
		public transferData(ePktInfo info,daltaDor parent,String build,String model,String path_to_image){
			try{

				clean_me = false;
				next=null;
				prev=null;
				this.parent =parent;
				this.build =build;
				this.model=model;

				this.info = info;
				if(model.equals("edge900")) {
					f =new File(path_to_image);
					if(f.exists()){f.delete();}
					fos = new FileOutputStream(f);
				}
				else {
					tar.create(path_to_image);	
				}
				data_len = 0;
				max_block_len =0;

			}catch(Exception e){
				open_error = e.toString();
			}

		}
		/**
		 * Must be called before startTransfer, cancelTransfer or handle, which use pp without a
		 * null check.
		 */
		public void setProgressPanel(encTransferStatus pp){

			this.pp= pp;

		}

		/**
		 * Returns true once the request is sent; false if the output could not be opened or
		 * anything throws, such as a missing progress panel.
		 */
		public boolean startTransfer(){

			try{

				if(open_error != null) {
					// nothing is asked of the radio when its config cannot be saved
					pp.setStatus("get config failed: " + open_error);
					clean_me = true;
					return false;
				}
				pp.startTimer(new DateTime());

				byte[] packet =ePackets.genEncCfg(info, false);
				parent.ep.sendPacket(info.pd(), info.mac(), packet);

				return true;
			}catch(Exception e){

			}
			return false;
		}

		/**
		 * Matches on the device MAC; for a device reached over UDP, the IP must also equal the
		 * device's source IP.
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

		/**
		 * Only marks the entry and updates the panel; nothing is sent to the device.
		 */
		public void cancelTransfer(){

			pp.setStatus("getconfig canceled");
			pp.invalidate();
			pp.stopTimer();
			clean_me = true;
		}
		public boolean cleanMe(){
			return clean_me;
		}
		
		/**
		 * Gunzips the joined config one byte at a time; returns an empty array when nothing
		 * decodes and null after printing an IOException, such as a bad gzip header.
		 */
		public byte[] get_raw_data(byte[] idata) {
			try {				
				ByteArrayOutputStream bb = new ByteArrayOutputStream();
				int c;
				int flen = 0;
				bais = new ByteArrayInputStream(idata);
				bis = new BufferedInputStream(bais);
				gis = new GZIPInputStream(bis);
				while ((c=gis.read())>=0){
					bb.write(c);
					flen++;
				}
				if(flen==0){
					return (new byte[0]);
				}
				return(bb.toByteArray());
			}
			catch (IOException e) {
				System.out.println(e.getMessage());
				System.out.println(Arrays.toString(e.getStackTrace()));
			}
			return null;	
		}

		/**
		 * Returns false for packets it does not take (wrong type, bad checksum, too short, bad
		 * block, or after the end) and true once a config packet was processed, error replies
		 * included.
		 */
		public synchronized boolean handle(estPcapData pdata,byte[] src,Packet packet) {

			if(clean_me){
				pp.stopTimer();
				return false;
			}

			// pos becomes the payload offset: Ethernet header length plus the IPv4 and UDP header
			// lengths when those layers are present.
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

			byte[] bytes = packet.getRawData();

			byte[] gen_packet = null;

			// Header reply layout from pos: status byte at +10, total length as a 4-byte int at
			// +11, block size at +15, so 19 bytes are needed.
			if(ePackets.isEstEncPacket(packet, ePackets.ENC_CFG)) {
				//config header: total length and block size

				if(bytes.length < pos+19) {
					return false;
				}

				if(bytes[pos+10] != 0) {
					pp.setStatus("error in getconfig 0x"+ Integer.toHexString(((int) bytes[pos+10])));
					clean_me=true;
				}else{
					// A repeated header restarts the count and replaces every buffer, dropping
					// blocks received before it.
					data_in=0;
					pos+=11;
					long hdr_data_len = ePackets.getInt(bytes,pos);

					pos+=4;
					long hdr_block_len = ePackets.getInt(bytes,pos);

					// Keeping both values within int range makes the casts below exact, and a zero
					// block size is refused before it is used as a divisor.
					if(hdr_data_len < 0 || hdr_data_len > Integer.MAX_VALUE || hdr_block_len <= 0 || hdr_block_len > Integer.MAX_VALUE) {
						pp.setStatus("error in getconfig header");
						clean_me=true;
						pp.stopTimer();
						return true;
					}

					data_len = hdr_data_len;
					gzdata =new byte[(int) data_len];
					bytes_left = data_len;

					max_block_len = hdr_block_len;
					// Block count is total divided by block size, rounded up: 2500 bytes in
					// 1000-byte blocks gives 2 + 1 = 3 slots.
					data_lens = new long[(int) ((data_len/max_block_len)+((data_len%max_block_len)!=0?1:0))];
					for(int i=0;i<data_lens.length;i++){
						data_lens[i] =0;
					}

					// Each slot is one block wide, or the whole config if smaller: 500 bytes with
					// 1000-byte blocks gives one 500-byte slot.
					data = new byte[(int) ((data_len/max_block_len)+((data_len%max_block_len)!=0?1:0))][(int)Math.min(max_block_len, data_len)];


					//sleep little bit
					try {
						// This pause runs with the entry's monitor and the shared lock held, so
						// packets for every transfer wait.
						Thread.sleep(800);
					} catch (InterruptedException e) {

					}


					gen_packet = ePackets.genEncCfgBurstSend(info, false);	


				}

			}else if(ePackets.isEstEncPacket(packet, ePackets.ENC_CFG_BURST_ACK)) {


			}
			else if(ePackets.isEstEncPacket(packet, ePackets.ENC_CFG_BURST_SEND)) {

				// Burst layout from pos: status at +10, a byte at +11 that is read and discarded,
				// block index at +12, block length at +16, data from +20.
				if(bytes.length < pos+20) {
					return false;
				}

				if(bytes[pos+10] != 0) {
					pp.setStatus("error in config burst init 0x"+ Integer.toHexString(((int) bytes[pos+10])));
					clean_me=true;
				}else{

					pos+=11;

					ePackets.getByte(bytes,pos);
					pos+=1;
					//set stuff up


					long block = ePackets.getInt(bytes, pos);

					pos+=4;
					long block_len = ePackets.getInt(bytes, pos);

					pos+=4;

					// A block arriving before a valid header, with an index outside the slots, or
					// a length that overflows its slot, runs past the packet or pushes the total
					// over data_len, is rejected with no state changed.
					if(data_lens == null || data == null || gzdata == null
							|| block < 0 || block >= data_lens.length
							|| block_len < 0 || block_len > data[(int) block].length
							|| block_len > bytes.length - pos
							|| data_in + block_len > data_len) {
						return false;
					}


					String failure = null;
					try {
						// A filled index is ignored, so a resent block neither overwrites data nor
						// counts twice toward data_in.
						if(data_lens[(int) block]==0){

							data_lens[(int) block] = block_len;
							data_in +=block_len;

							System.arraycopy(Arrays.copyOfRange(bytes, pos,pos+(int)block_len), 0, data[(int)block], 0, (int)block_len);

							if(data_in==data_len){

								//join the blocks and save them (unzipped into the tar unless writing a plain file)
								pos=0;
								// Blocks are laid end to end in index order at their stored
								// lengths: 1000, 1000 and 500 bytes land at offsets 0, 1000 and
								// 2000.
								for (int i=0;i<data_lens.length;i++){
									System.arraycopy(data[i], 0, gzdata, pos, (int) data_lens[i]);
									pos+=data_lens[i];
								}

								// A write failure becomes the status message; the stream is closed
								// either way.
								if(f !=null) {

									try{
									    fos.write(gzdata);
									    }
									catch (IOException x){failure = x.toString();}
									try{fos.close();}
									catch (IOException x){}
								}
								else {

									// The tar gets an entry named build holding the build string
									// as UTF-8 and one named config holding the unzipped bytes.
									byte[] fdata=get_raw_data(gzdata);
									tar.new_entry(tar.genEntry(build.getBytes("UTF-8"),"build"),build.getBytes("UTF-8"));
									tar.new_entry(tar.genEntry(fdata,"config"),fdata);
									tar.close();
								}//endif
								// The final ack is sent whether saving worked or not, and the
								// transfer ends.
								gen_packet = ePackets.genEncCfgBurstAck(info, 0,null,false);
								clean_me=true;
							}

						}

					} catch (Exception e1) {
						
						System.out.println("DC1: "+ e1.getMessage());
						// the config did not unzip or save: the transfer ends as failed
						tar.close();
						failure = e1.toString();
						gen_packet = ePackets.genEncCfgBurstAck(info, 0,null,false);
						clean_me=true;
					}


					//update status bar

					bytes_left -= block_len;

					// A failure message takes precedence over the finished message.
					if(failure != null) {
						pp.setStatus("get config failed: " + failure);
					}
					else if(data_in==data_len) {

						pp.setStatus("Finished getting modem config");
					}
					else	{
						pp.setStatus("bytes left to send: "+bytes_left);

					}

					//update percent progress bar
					double percent_done =(( (double)data_len - (double)bytes_left)/(double)data_len)*100.0;
					// Percent is received over total: 2500 total with 1500 left gives 40.0.
					pp.setPercentDone(percent_done);
					pp.invalidate();

				}
			}
			else {
				return false;
			}

			if(gen_packet !=null) {

				parent.ep.sendPacket(info.pd(), info.mac(), gen_packet);
			}
			if(clean_me){
				pp.stopTimer();
			}

			return true;
		}//handle
	}



	/**
	 * Head of the list of active transfers; null when there are none.
	 */
	private transferData cdata =null;
	/*
	 * cdata = conf data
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
	 * Returns the first entry whose isMe accepts mac and ip, or null; it takes no lock itself, and
	 * every caller here holds lock.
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
	 * Appends at the tail after purging ended entries; if two entries match one device,
	 * getTransfer returns the earlier one.
	 */
	public void addTransfer(ePktInfo info,daltaDor parent,String build,String model,String path_to_image){
		cleanTransfer();

		synchronized (lock) {
			transferData fd = new transferData(info,parent,build,model,path_to_image);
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

	/**
	 * Unlinks the first entry matching mac and ip, without telling the device or the panel.
	 */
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
	 * Entry point for each captured packet; packets for devices with no entry return false.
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
