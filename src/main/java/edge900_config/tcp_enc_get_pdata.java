/*
 * Keeps a linked list of pdata downloads, each bound to one tcp_enc connection, and moves each
 * through a three-step exchange. addTransfer builds a node and may open an output file, and
 * startTransfer sends an empty TCP_ENC_PDATA request. The outer handle finds the node for the
 * connection and passes each reply to it. The PDATA reply sizes the buffers and triggers a
 * burst-send request. Burst-send replies then each deliver one block; when all bytes have arrived
 * they are joined, written and acknowledged. Finished, failed or canceled nodes are flagged and
 * unlinked on the next addTransfer or removeTransfer, and the static lock guards the list.
 */
package edge900_config;

import daltaDor.encTransferStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;

public class tcp_enc_get_pdata
{
	/**
	 * Static, so one lock is shared by every instance of the outer class.
	 */
	private static final Object lock = new Object();
	
	/**
	 * State of one download: next and prev link it into the list headed by cdata, and isMe matches
	 * it to its connection.
	 */
	public class transferData {
	private long data_len;
		private long max_block_len;
		tcp_enc  tcpenc ;
		public transferData next;
		public transferData prev;
		private Configure parent;
		private byte[] odata = null;
		/**
		 * Received length per block id; 0 means the block has not arrived yet, which is also how
		 * duplicates are skipped.
		 */
		private long data_lens[];
		File f=null;
		private byte data[][];
		private long data_in;
		private encTransferStatus pp;
		private FileOutputStream fos;
		/**
		 * Once set, handle does no further work and cleanTransfer unlinks the node.
		 */
		private boolean clean_me;
		private long bytes_left;
		
		/**
		 * An existing file at the path is deleted first; if opening fails, the exception is
		 * swallowed and fos stays null, which startTransfer detects.
		 */
		public transferData(tcp_enc tcp, Configure obj, String path_to_image) {
			try {
				clean_me = false;
				next = null;
				prev = null;
				this.parent = obj;
				this.tcpenc = tcp;
				if (path_to_image != null) {
					f = new File(path_to_image);
					if (f.exists()) {
						f.delete();
					}
					fos = new FileOutputStream(f);
				}
				
				data_len = 0;
				max_block_len = 0;
			} catch (FileNotFoundException e) {
			}
		}

		public void setProgressPanel(encTransferStatus in)
		{
			pp = in;
		}
		
		/**
		 * Returns false when a path was given but no stream opened, or when anything throws;
		 * otherwise it returns the result of sending the request.
		 */
		public boolean startTransfer()
		{
			try {
				if(f != null && fos == null) /* the file could not be opened */
					return false;
				if(pp != null)
					pp.startTimer(new DateTime());
				return tcpenc.send(tcp_enc_get_pdata.tcp_enc_genEncPdata(tcpenc));
			} catch (Exception e) {
				return false;
			}
		}
		
		
		boolean isMe(tcp_enc tcp)
		{
			if(this.tcpenc.equals(tcp))
				return true;
			return false;
		}
		
		/**
		 * Only flags the node and updates the status text; no packet is sent to the device.
		 */
		public void cancelTransfer()
		{
			parent.setStatus("Get pdata canceled");
			if(pp != null) {
				pp.setStatus("Get pdata canceled");
				pp.invalidate();
				pp.stopTimer();
			}
			clean_me = true;

		}
		
		public boolean cleanMe()
		{
			return clean_me;
		}
		
		/**
		 * Returns false for a flagged node, a null packet or an unknown command, and true
		 * otherwise, even when the reply carried an error code.
		 */
		public synchronized boolean handle(tcp_enc tcp, tcp_enc_hdr hdr, byte[] packet, int len)
		{
			byte[] gen_packet = null;
			String write_error = null;
			if(clean_me) /* This class is pending an exit. Don't do any more processing */
			{
				if(pp != null)
					pp.stopTimer();
				return false;
			}
			
			if(packet == null)
				return false;
			
			switch (hdr.cmd) {
			case tcp_enc.TCP_ENC_PDATA: { /* get pdata */
				if(hdr.error != 0)
				{
					parent.setStatus("ERROR: in get pdata " + tcp_enc_error.get_error(hdr.error));
					if(pp != null)
						pp.setStatus("ERROR: in get pdata " + tcp_enc_error.get_error(hdr.error));
					clean_me = true;
				}
				else
				{
				data_in = 0;
				tcp_enc_pdata pkt = new tcp_enc_pdata();
				pkt.decode(packet, 0);
				data_len = pkt.transfer_size;
				odata = new byte[(int)data_len];
				bytes_left = data_len;
				max_block_len = pkt.block_size;
				
				// Block count is the size divided by the block size, rounded up: 10000 bytes in
				// 4096-byte blocks gives 2 + 1 = 3 slots.
				data_lens = new long[(int) ((data_len / max_block_len) + (data_len % max_block_len != 0 ? 1 : 0))];
				for(int i = 0; i < data_lens.length ; i++)
					data_lens[i] = 0;
				
				data = new byte[(int) ((data_len / max_block_len) + (data_len % max_block_len != 0 ? 1 : 0))][(int)max_block_len];
				// Only after the buffers exist is the burst-send request issued, so block replies
				// always find their slots.
				gen_packet = tcp_enc_get_pdata.tcp_enc_genEncPdataBurstSend(tcp);
				}
                break;
			}
			case tcp_enc.TCP_ENC_PDATA_BURST_SEND: { /* pdata burst send */
				if(hdr.error != 0)
				{
					parent.setStatus("ERROR: in pdata burst init " + tcp_enc_error.get_error(hdr.error));
					if(pp != null)
						pp.setStatus("ERROR: in pdata burst init " + tcp_enc_error.get_error(hdr.error));
					clean_me = true;
				}
				else
				{
				tcp_enc_pdata_burst_send pkt = new tcp_enc_pdata_burst_send();
				pkt.decode(packet, 0);
				long block = pkt.block_id;
				long block_len = pkt.block_size;
				/* copy data into array */
				try {
					// A repeated block id is ignored here; a bad id or an oversized block throws,
					// and the catch below only prints the message.
					if(data_lens[(int) block] == 0) {
						data_lens[(int) block] = block_len;
						data_in += block_len;
						System.arraycopy(pkt.data, 0, data[(int) block], 0, (int) block_len);
						// Completion is judged by summed lengths: blocks of 4096, 4096 and 1808
						// reach data_in 10000.
						if(data_in == data_len) { /* Combine all blocks and write */
							int pos = 0;
							// Joins blocks in id order, packing each received block right after
							// the previous one.
							for(int i=0; i < data_lens.length ; i++)
							{
								if(data_lens[i] != 0) {
									System.arraycopy(data[i], 0, odata, pos, (int)data_lens[i]);
									pos += (int)data_lens[i];
								}
							}
							try {
								fos.write(odata);
							} catch (IOException e) {
								write_error = "ERROR: cannot write pdata: " + e.getMessage();
							}
							// The stream is closed even if the write failed; the ack is still sent
							// and the node flagged.
							try {
								fos.close();
							} catch (IOException e) {
							}
							gen_packet = tcp_enc_get_pdata.tcp_enc_genEncPdataBurstAck(tcp);
							clean_me = true;
						}
					}
				} catch (Exception e1) {
					System.out.println("DC1: " + e1.getMessage());
				}
				bytes_left -= block_len;
				if(pp != null) {
					if(data_in == data_len)
						pp.setStatus("Finished getting pdata");
					else
						pp.setStatus("bytes left to get: " + bytes_left);
					// Percent from bytes already counted: with 10000 total and 5904 left, (10000 -
					// 5904) / 10000 * 100 = 40.96.
					double percent_done = (((double)data_len - (double)bytes_left) / (double)data_len) * 100;
					pp.setPercentDone(percent_done);
					pp.invalidate();
				}
				if(data_in == data_len)
					parent.setStatus("Finished getting pdata");
				else
					parent.setStatus("bytes left to get: " + bytes_left);
				if(write_error != null) {
					parent.setStatus(write_error);
					if(pp != null)
						pp.setStatus(write_error);
				}
				parent.invalidate();
				}
                break;
			}
			// An ack reply needs no action; the case exists so it returns true rather than false.
			case tcp_enc.TCP_ENC_PDATA_BURST_ACK: { /* pdata burst ack */
				break;
			}
			default:
				return false;
			}
			
			// Any reply built above is sent here, while the node's monitor and the outer lock are
			// still held.
			if(gen_packet != null) 
			{
				tcp.send(gen_packet);
			}		
			
			if(clean_me && pp != null) {
				pp.stopTimer();
			}
			return true;
		}
	}
	
	public static byte[] tcp_enc_genEncPdata(tcp_enc tcpenc)
	{  
	  // All three builders send a header-only packet with version 0 and no payload; only the
	  // command differs.
	  return tcpenc.gen_packet(tcp_enc.TCP_ENC_PDATA, 0/* ver */ , 0, null, 0);
	}
	
	public static byte[] tcp_enc_genEncPdataBurstAck(tcp_enc tcpenc)
	{
	  return tcpenc.gen_packet(tcp_enc.TCP_ENC_PDATA_BURST_ACK, 0/* ver */, 0, null, 0);
	}
	
	public static byte[] tcp_enc_genEncPdataBurstSend(tcp_enc tcpenc)
	{
	  return tcpenc.gen_packet(tcp_enc.TCP_ENC_PDATA_BURST_SEND, 0/* ver */, 0, null, 0);
	}
	
	
	/**
	 * Head of the transfer list; null when empty.
	 */
	private transferData cdata = null;
	
	/**
	 * After each unlink the scan restarts from the head, so every flagged node is removed in one
	 * call.
	 */
	private void cleanTransfer()
	{
		synchronized(lock) {
			transferData next = cdata;
			while(next != null) {
				if(next.cleanMe()) {
					if(next.equals(cdata)) { /* The current node is head */
						if(next.next != null)
							cdata = next.next;
						else
							cdata = null;
					}else {
						if(next.prev != null)
							next.prev.next = next.next;
						if(next.next != null)
							next.next.prev = next.prev;
					}
					next = cdata;
				}else
					next = next.next;
			}
		}
	}
	
	/**
	 * Linear search using isMe; returns the first match or null.
	 */
	private transferData getTransfer(tcp_enc tcpenc)
	{
		if(cdata != null) {
			transferData next = cdata;
			while(next != null) {
				if(next.isMe(tcpenc)) {
					return next;
				}
				next = next.next;
			}
		}
		return null;
	}
	
	/**
	 * Prunes flagged nodes, then appends at the tail; no check stops two nodes for one connection,
	 * and lookups then only ever reach the first.
	 */
	public void addTransfer(tcp_enc tcpenc, Configure obj, String path_to_image)
	{
		/* Clean the list */
		cleanTransfer();
		
		synchronized(lock) {
			transferData fd = new transferData(tcpenc,obj,path_to_image);
			if(cdata != null) {
				transferData next = cdata;
				while(next != null) {
					if(next.next == null)
					{
						next.next = fd;
						fd.prev = next;
						break;
					}
					next = next.next;
				}
			}else
				cdata = fd;
		} // End of Synchronized block
	}
	/**
	 * Unlinks the first node for the connection; a head node is removed by advancing cdata.
	 */
	public void removeTransfer(tcp_enc tcpenc)
	{
		/* Clean the list */
		cleanTransfer();

		synchronized(lock) {
			transferData fd = getTransfer(tcpenc);
			if(fd != null) {
				if(fd.equals(cdata)) { /* The current node is head */
					if(fd.next != null)
						cdata = fd.next;
					else
						cdata = null;
				}else {
					if(fd.prev != null)
						fd.prev.next = fd.next;
					if(fd.next != null)
						fd.next.prev = fd.prev;
				}
			}
		} // End of synchronized block
		
	}

	public void setProgressPanel(tcp_enc tcpenc, encTransferStatus in) {
		synchronized(lock) {
			transferData fd = getTransfer(tcpenc);
			if(fd != null) {
				fd.setProgressPanel(in);
			}
		} // End of synchronized block
	}

	public boolean startTransfer(tcp_enc tcpenc) {
		synchronized(lock) {
			transferData fd = getTransfer(tcpenc);
			if(fd != null) {
				return fd.startTransfer();
			}
		} // End of synchronized block
		return false;
	}

	public void cancelTransfer(tcp_enc tcpenc) {
		synchronized(lock) {
			transferData fd = getTransfer(tcpenc);
			if(fd != null) {
				fd.cancelTransfer();
			}
		} // end of sync block	
	}

	/**
	 * False when no node exists for the connection; otherwise the node's own result.
	 */
	public boolean handle(tcp_enc tcpenc, tcp_enc_hdr hdr, byte[] data, int len)
	{
		synchronized(lock) {
			transferData fd = getTransfer(tcpenc);
			if(fd != null) {
				return fd.handle(tcpenc,hdr,data,len);
			}
		} // end of sync block
		return false;
	} // end of handle	
}
