/*
 * Uploads a firmware image over a tcp_enc connection as an exchange driven by the device's
 * replies. An init packet carries the file size and block length. Then come repeated bursts: each
 * is announced by a burst-init packet, sent as numbered block packets and closed by a burst-done
 * packet. A tx-done packet ends the upload. The static builders lay out each payload and pass it
 * to gen_packet. Each transferData holds one connection's file bytes, position and state, and
 * advances as replies reach handle; the outer object keeps these in a doubly linked list guarded
 * by one static lock and routes each reply to the entry for its connection.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;

import daltaDor.encTransferStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;

import org.joda.time.DateTime;

public class tcp_enc_swupdate
{	
	/**
	 * The payload is a single byte, so only the low 8 bits of the block count are sent. While
	 * trans_burst_max_blocks is 1, getBurstInit passes at most 1.
	 */
	public static byte[] tcp_enc_genEncSwupdateBurstInit(tcp_enc tcpenc, long blockcount)
	{
		byte data[] = new byte[1];
		int len = 0;
		data[len++] = (byte)(blockcount&0xFF);
		return tcpenc.gen_packet(tcp_enc.TCP_ENC_SWUPDATE_BURST_INIT, 0, 0, data, data.length);
	}
	
	/**
	 * The payload is the block index (1 byte), the data length (a short from ePackets.setShort)
	 * and then the block bytes, so a 512-byte block gives a 515-byte payload. Any exception, such
	 * as one from a null block, is printed and gives a null return.
	 */
	public static byte[] tcp_enc_genEncSwupdateBurst(tcp_enc tcpenc, int block_number, byte[] datablock)
	{
		int len = 0;
		try
		{
			int datalen = datablock.length;
			byte data[] = new byte[3 + datalen];
			data[len++] = (byte)(block_number&0xFF);
			len += ePackets.setShort(data, len, (short)(datalen &0xFFFF));
			System.arraycopy(datablock, 0, data, len, datalen);
			return tcpenc.gen_packet(tcp_enc.TCP_ENC_SWUPDATE_BURST, 0, 0, data, data.length);
		}
		catch(Exception e)
		{
			System.out.printf("DC: Error block %d\n", block_number);
		}
		return null;
	}
	
	public static byte[] tcp_enc_genEncSwupdateBurstDone(tcp_enc tcpenc)
	{
		return tcpenc.gen_packet(tcp_enc.TCP_ENC_SWUPDATE_BURST_DONE, 0, 0, null, 0);
	}
	
	/**
	 * Six-byte payload: the file size as an int, then the maximum block length as a short, written
	 * back to back by ePackets.
	 */
	public static byte[] tcp_enc_genEncSwupdateInitPacket(tcp_enc tcpenc, long file_size, long max_burst_block_len)
	{
		int len = 0;
		byte data[] = new byte[6];
		len += ePackets.setInt(data, len, (int)(file_size&0xFFFFFFFF));
		len += ePackets.setShort(data, len, (short)(max_burst_block_len&0xFFFF));
		return tcpenc.gen_packet(tcp_enc.TCP_ENC_SWUPDATE_INIT, 0, 0, data, data.length);
	}
	
	public static byte[] tcp_enc_genEncSwupdateTxDone(tcp_enc tcpenc)
	{
		return tcpenc.gen_packet(tcp_enc.TCP_ENC_SWUPDATE_TX_DONE, 0, 0, null, 0);
	}
	
	/**
	 * Per-connection upload state. startTransfer sends the init packet, and each later reply
	 * passed to handle picks the next packet from trans_status, trans_pos and trans_len.
	 */
	public class transferData
	{
		private Configure parent;
		private encTransferStatus pp;
		private byte[] trans_data;
		private File fi;
		private FileInputStream fis;
		private MessageDigest md;
		private int trans_burst_block_len;
		private long trans_len;
		private int trans_pos;
		private final Object trans_status_lock;
		private final Object blocks_lock;
		private int trans_status;
		tcp_enc tcpenc;
		/**
		 * Links in the outer list, kept by addTransfer, cleanTransfer and removeTransfer while the
		 * static lock is held.
		 */
		public transferData next;
		public transferData prev;
		/**
		 * Set on cancel, error or finish. The outer cleanTransfer unlinks flagged entries on the
		 * next add or remove, and handle returns false once it is set.
		 */
		private boolean clean_me;
		//Data of the current burst, sent in blocks of trans_burst_block_len bytes.
		private byte[] trans_burst_data;
		private long trans_burst_len;
		private long trans_burst_block_count;
		/**
		 * Caps the blocks per burst. The constructor sets it to 1, so each burst carries one block
		 * of at most trans_burst_block_len bytes.
		 */
		private long trans_burst_max_blocks;
		
		class ThreadTransfer implements Runnable
		{
			transferData td;
			int missing;
			byte[] missing_blocks;
			
			public ThreadTransfer(transferData td)
			{
				this.td = td;
			}
			@Override
			public void run()
			{
				throw new UnsupportedOperationException("Not supported yet.");
			}
		}
		
		/**
		 * Per-block copies filled by the sending thread while it holds blocks_lock.
		 */
		private byte[][] trans_burst_blocks;
		/**
		 * If the file cannot be opened, the exception is swallowed and fis stays null, so
		 * startTransfer later returns false.
		 */
		public transferData(tcp_enc tcpenc, Configure parent, String path_to_image)
		{
			trans_status_lock = new Object();
			blocks_lock = new Object();
			trans_status = TRANS_DEFAULT;
			try
			{
				
				clean_me = false;
				next = null;
				prev = null;
				this.parent = parent;
				trans_data = null;
				trans_burst_len = 0;
				trans_burst_data = null;
				trans_burst_len = 0;
				this.tcpenc = tcpenc;
				fi = new File(path_to_image);
				fis = new FileInputStream(fi);
				// The length is cast to int before it is stored in the long, and the init packet
				// sends only its low 32 bits.
				trans_len = (int)fi.length();
				trans_pos = 0;
				trans_burst_max_blocks = 1;
				trans_burst_block_len = 512;
			}
			catch(FileNotFoundException f)
			{
				
			}
		}
		
		public void setProgressPanel(encTransferStatus pp)
		{
			this.pp = pp;
		}
		public int trans_status()
		{
			synchronized(trans_status_lock)
			{
				return trans_status;
			}
		}
		
		/**
		 * Reads the whole image into trans_data before anything is sent. Returns false if the file
		 * was never opened or an IOException occurs; otherwise returns the result of sending the
		 * init packet.
		 */
		public boolean startTransfer()
		{
			try
			{
				byte[] packet;
				trans_burst_len = 0;
				if(fis != null)
				{
					trans_data = new byte[(int)fi.length()];
					fis.read(trans_data);
				}
				else if(fis == null || trans_data == null || trans_data.length == 0)
				{
					return false;
				}
				// Only the init packet is sent here. The device's reply to it, handled in handle,
				// triggers the first burst.
				packet = tcp_enc_genEncSwupdateInitPacket(tcpenc, trans_len, trans_burst_block_len);
				if(pp != null)
				{
					pp.startTimer(new DateTime());
				}
				// STARTING is below STARTED, so the INIT-reply branch of handle will accept the
				// first reply.
				synchronized(trans_status_lock)
				{
					trans_status = TRANS_STARTING;
				}
				return tcpenc.send(packet);
			} 
			catch (IOException ex)
			{
				return false;
			}
		}
		
		boolean isMe(tcp_enc tcpenc)
		{
			return this.tcpenc.equals(tcpenc);
		}
		
		/**
		 * Sends tx-done to end the device session, reports the cancel to the parent and panel, and
		 * flags this entry for removal.
		 */
		public void cancelTransfer()
		{
			byte[] packet;
			packet = tcp_enc_genEncSwupdateTxDone(tcpenc);
			tcpenc.send(packet);
			parent.setStatus("Firmware update canceled");
			if(pp != null)
			{
				pp.setStatus("Firmware update canceled");
				pp.invalidate();
				pp.stopTimer();
			}
			synchronized(trans_status_lock)
			{
				trans_status = TRANS_CANCELED;
			}
			clean_me = true;
			return;
		}
		
		public boolean cleanMe()
		{
			return clean_me;
		}
		
		/**
		 * Worked example with trans_len 1300 and block length 512. At trans_pos 0, 1300/512 = 2
		 * plus 1 for the remainder gives 3 blocks, capped to 1, so the burst is 512 bytes. At
		 * trans_pos 1024, 276 bytes remain, giving 1 block of 276 bytes.
		 */
		private byte[] getBurstInit()
		{
			//Figure out how many blocks we have to send for the burst.
			trans_burst_block_count = ((trans_len - trans_pos)/trans_burst_block_len) +
					(((trans_len - trans_pos)%trans_burst_block_len)!=0?1:0);
			if(trans_burst_block_count > trans_burst_max_blocks)
			{
				trans_burst_block_count = trans_burst_max_blocks;
			}
			// A final burst shorter than count times block length takes only the remaining bytes,
			// so the copy below stays inside trans_data.
			if(trans_burst_block_count*trans_burst_block_len > (trans_len - trans_pos))
			{
				trans_burst_len = trans_len - trans_pos;
			}
			else
			{
				/*We have at least one full burst of blocks left to send.
				 */
				trans_burst_len = trans_burst_block_count*
						trans_burst_block_len;
			}
			trans_burst_data = new byte[(int)trans_burst_len];
			System.arraycopy(trans_data, trans_pos, trans_burst_data, 0, (int)trans_burst_len);
			return tcp_enc_genEncSwupdateBurstInit(tcpenc, trans_burst_block_count);
		}
	
		/**
		 * Returns false when flagged for cleanup, when data is null or when the command is
		 * unknown. Otherwise it returns true, including for replies it ignores because they repeat
		 * an earlier one.
		 */
		public boolean handle(tcp_enc tcpenc, tcp_enc_hdr hdr, byte[] data, int len)
		{
			
			String status;
			byte[] packet;
			if(clean_me)
			{
				if(pp != null)
				{
					pp.stopTimer();
				}
				return false;
			}
			if(data == null)
			{
				return false;
			}
	
			// Maps the header's error code to a name; the success checks below compare against
			// "ERR_SUCCESS".
			status = tcp_enc_error.get_error(hdr.error);
			packet = null;
			switch(hdr.cmd)
			{
				case tcp_enc.TCP_ENC_SWUPDATE_INIT: // reply to the init packet
					synchronized(trans_status_lock)
					{
						// Once STARTED, a repeated init reply is ignored and nothing is sent.
						if(trans_status < TRANS_STARTED)
						{
							
							// ERR_ALREADY_ON_IT is accepted as a go-ahead, just like success.
							if(status.equals("ERR_SUCCESS") || status.equals("ERR_ALREADY_ON_IT"))
							{
								packet = getBurstInit();
								trans_status = TRANS_STARTED;
							}
							else
							{
								parent.setStatus(status);
								if(pp != null)
								{
									pp.setStatus(status);
								}
								System.out.printf("%s\n", status);
								trans_status = TRANS_ERROR;
								clean_me = true;// we should close because of error
	
							}
						}
						else
						{
							return true;//do nothing
						}
					}
				
	
					break;
	
				case tcp_enc.TCP_ENC_SWUPDATE_BURST_INIT: // reply to the burst init packet
					synchronized(trans_status_lock)
					{
						// TRANSFERING_BLOCKS_DONE (4) is below TRANSFERING_BLOCKS (5). After a
						// burst completes, the next burst-init reply passes this check, while a
						// repeat during sending is dropped.
						if(trans_status >= TRANS_TRANSFERING_BLOCKS)
						{
							return true;
						}
						// The state is set before the error code is checked, so a repeated reply
						// is ignored even on the error path.
						trans_status = TRANS_TRANSFERING_BLOCKS;
					}
					if(!status.equals("ERR_SUCCESS"))
					{
						parent.setStatus(status);
						if(pp != null)
						{
							pp.setStatus(status);
						}
						System.out.printf("%s\n", status);
						synchronized(trans_status_lock)
						{
							trans_status = TRANS_ERROR;
						}
						clean_me = true;// we should close because of error
					}
					else
					{
						// Blocks go out on a new thread so handle returns at once. The thread
						// sends every block of the burst under blocks_lock, then sends burst-done,
						// passing clean_me as it reads at that moment.
						Thread t = new Thread(new ThreadTransfer(this)
						{
							@Override
							public void run()
							{
								byte[] packet;
								long block_copy_len;
								long data_sent = 0;
								synchronized(blocks_lock)
								{
									trans_burst_blocks = new byte[(int)trans_burst_block_count][];
									for(int i = 0; i < trans_burst_block_count; i++)
									{
										block_copy_len = 0;
										/**
										 * Check if we at most have a block length to send, or
										 * a last chunk to send.
										 */
										if(trans_pos + ((trans_burst_block_len * i) + trans_burst_block_len) > trans_len)
										{
											// Shorter last block. For example, trans_pos 1024 with
											// trans_len 1300 gives 1024+512 > 1300, so 276 % 512 =
											// 276 bytes are copied.
											block_copy_len = ((trans_len - trans_pos)%trans_burst_block_len);
										}
										else
										{
											block_copy_len = trans_burst_block_len;
										}
										
										/**
										 * Extract the block of memory from the trans_burst_data and generate a tcp_enc
										 * packet for it.
										 */
										trans_burst_blocks[i] = new byte[(int)block_copy_len];
										// Block i starts at offset i times block length within the
										// burst buffer.
										System.arraycopy(trans_burst_data, (trans_burst_block_len * i), trans_burst_blocks[i], 0, (int)block_copy_len);
										packet = tcp_enc_genEncSwupdateBurst(tcpenc, i, trans_burst_blocks[i]);
										tcpenc.send(packet);
										data_sent += block_copy_len;
										if(pp != null)
										{
											if(trans_pos + data_sent >= trans_len)
											{
												pp.setStatus("last block: " + block_copy_len);
											}
											else
											{
												pp.setStatus("bytes left to send: " + (trans_len - (trans_pos + data_sent)));
											}
											// This reduces to (trans_pos + i*block length +
											// block_copy_len) / trans_len * 100; for example,
											// (1024 + 0 + 276) / 1300 * 100 = 100.
											double percent_done = (double)((trans_len - ((trans_len - (trans_pos + block_copy_len + (trans_burst_block_len * i))))))/(double)(trans_len) * 100.0;
											pp.setPercentDone(percent_done);
											pp.invalidate();
										}
										if(trans_pos + data_sent >= trans_len)
										{
											parent.setStatus("last block: " + block_copy_len);
										}
										else
										{
											parent.setStatus("bytes left to send: " + (trans_len - (trans_pos + data_sent)));
										}
									}
								}
								packet = tcp_enc_genEncSwupdateBurstDone(tcpenc);
								send_and_clean(packet, clean_me);
							}
						});
						t.start();
					}
					break;
				case tcp_enc.TCP_ENC_SWUPDATE_BURST_DONE: // reply to the burst done packet
					synchronized(trans_status_lock)
					{
						// A failed burst-done while sending ends the transfer; no packet is sent,
						// but send_and_clean stops the timer.
						if(trans_status == TRANS_TRANSFERING_BLOCKS && !status.equals("ERR_SUCCESS"))
						{
							parent.setStatus(status);
							if(pp != null)
							{
								pp.setStatus(status);
							}
							trans_status = TRANS_ERROR;
							clean_me = true;
						}
						else if(trans_status == TRANS_TRANSFERING_BLOCKS)
						{
							
							// The position moves only after the device confirms the burst, e.g.
							// from 1024 to 1300 after a 276-byte burst.
							trans_pos += trans_burst_len;
							trans_status = TRANS_TRANSFERING_BLOCKS_DONE;
							// If bytes remain, the next burst is announced; otherwise tx-done
							// closes the upload.
							if(trans_len - trans_pos != 0)
							{
								packet = getBurstInit();
							}
							else
							{
								packet = tcp_enc_genEncSwupdateTxDone(tcpenc);
							}
						}
						else
						{
							return true;
						}
					}
					
					break;
				case tcp_enc.TCP_ENC_SWUPDATE_TX_DONE: // reply to the tx done packet
					synchronized(trans_status_lock)
					{
						// Only a tx-done reply that follows the last burst-done counts. Success or
						// failure, the entry is then flagged for removal.
						if(trans_status == TRANS_TRANSFERING_BLOCKS_DONE)
						{
							if(!status.equals("ERR_SUCCESS"))
							{
								parent.setStatus(status);
								if(pp != null)
								{
									pp.setStatus(status);
								}
								System.out.printf("%s\n", status);
								synchronized(trans_status_lock)
								{
									trans_status = TRANS_ERROR;
								}
							}
							else
							{
								parent.setStatus("Firmware update done. !!do not power radio off!!");
								if(pp != null)
								{
									pp.setStatus("Firmware update done. !!do not power radio off!!");
								}
								synchronized(trans_status_lock)
								{
									trans_status = TRANS_FINISHED;
								}
							}
							clean_me = true;
						}
						else
						{
							return true;
						}
					}
					break;
				// Replies to single block packets are accepted, but nothing is sent.
				case tcp_enc.TCP_ENC_SWUPDATE_BURST:
					break;
				default:
					return false;
			}
			// A single send point for all branches. packet stays null on error paths, where
			// clean_me is true, so only the timer is stopped.
			send_and_clean(packet, clean_me);
			return true;
		}
		
		/**
		 * The clean_me parameter shadows the field, so the sending thread uses the value it
		 * captured.
		 */
		private void send_and_clean(byte[] packet, boolean clean_me)
		{
			if(packet != null)
			{
				tcpenc.send(packet);
			}
			if(clean_me && pp != null)
			{
				pp.stopTimer();
			}
		}
	}
	
	/**
	 * Head of the transfer list, kept per instance.
	 */
	private transferData fdatas;
	/**
	 * Static, so every instance shares one lock even though each instance has its own list.
	 */
	private static final Object lock;
	
	/**
	 * Transfer states. handle compares some of them with < and >=, so their numeric order matters.
	 */
	public static final int TRANS_DEFAULT = 1;
	public static final int TRANS_STARTING = 2;
	public static final int TRANS_STARTED = 3;
	public static final int TRANS_TRANSFERING_BLOCKS_DONE = 4;
	public static final int TRANS_TRANSFERING_BLOCKS = 5;
	public static final int TRANS_FINISHED = 6;
	public static final int TRANS_CANCELED = 7;
	public static final int TRANS_ERROR = 8;
	
	static
	{
		lock = new Object();
	}
	
	{
		fdatas = null;
	}
	
	/**
	 * Walks the list and unlinks each flagged entry, restarting from the head after each removal.
	 * If A and C of A, B, C are flagged, A goes, the walk restarts at B, and then C goes.
	 */
	private void cleanTransfer()
	{
		transferData fd;
		/*
		 * Remove all the transfer data that say it needs to be cleaned from our
		 * list.
		 * 
		 */
		fd = null;
		synchronized(lock)
		{
			fd = fdatas;
			while(fd != null)
			{
				if(fd.cleanMe())
				{
					// Removing the head promotes its successor, or empties the list.
					if(fd.equals(fdatas))
					{
						if(fd.next != null)
						{
							fdatas = fd.next;
						}
						else
						{
							fdatas = null;
						}
					}
					else
					{
						if(fd.prev != null)
						{
							fd.prev.next = fd.next;
						}

						if(fd.next != null)
						{
							fd.next.prev = fd.prev;
						}
					}
					fd = fdatas;
				}
				else
				{
					fd = fd.next;
				}
			}
		}
	}
	
	/**
	 * Linear search by equals on the connection that returns the first match. It takes no lock, so
	 * every caller holds lock.
	 */
	private transferData getTransfer(tcp_enc tcpenc)
	{
		transferData fd;
		if(fdatas != null)
		{
			fd = fdatas;
			while(fd != null)
			{
				if(fd.isMe(tcpenc))
				{
					return fd;
				}
				fd = fd.next;
			}
		}
		return null;
	}
	
	/**
	 * Prunes flagged entries and then appends a new entry at the tail. A second entry for the same
	 * connection is never found, because getTransfer returns the first match.
	 */
	public void addTransfer(tcp_enc tcpenc, Configure parent, String path_to_image)
	{
		transferData fd;
		transferData last;
		cleanTransfer();
		synchronized(lock)
		{
			fd = new transferData(tcpenc, parent, path_to_image);
			if(fdatas != null)
			{
				last = fdatas;
				while(last != null)
				{
					if(last.next == null)
					{
						last.next = fd;
						fd.prev = last;
						break;
					}
					last = last.next;
				}
			}
			else
			{
				fdatas = fd;
			}
		}
	}
	
	/**
	 * Prunes flagged entries, then unlinks the first entry for this connection, if any.
	 */
	public void removeTransfer(tcp_enc tcpenc)
	{
		cleanTransfer();
		transferData fd;
		synchronized(lock)
		{
			fd = getTransfer(tcpenc);
			if(fd != null)
			{
				if(fd.equals(fdatas))
				{
					if(fd.next != null)
					{
						fdatas = fd.next;
					}
					else
					{
						fdatas = null;
					}
				}
				else
				{
					if(fd.prev != null)
					{
						fd.prev.next = fd.next;
					}

					if(fd.next != null)
					{
						fd.next.prev = fd.prev;
					}
				}
			}
		}
	}
	
	public void setProgressPanel(tcp_enc tcpenc, encTransferStatus pp)
	{
		transferData fd;
		synchronized(lock)
		{
			fd = getTransfer(tcpenc);
			if(fd != null)
			{
				fd.setProgressPanel(pp);
			}
		}
	}
	
	/**
	 * The lock stays held while the file is read and the init packet is sent.
	 */
	public boolean startTransfer(tcp_enc tcpenc)
	{
		transferData fd;
		synchronized(lock)
		{
			fd = getTransfer(tcpenc);
			if(fd != null)
			{
				return fd.startTransfer();
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Returns -1 when no entry exists for the connection.
	 */
	public int statusTransfer(tcp_enc tcpenc)
	{
		transferData fd;
		synchronized(lock)
		{
			fd = getTransfer(tcpenc);
			if(fd != null)
			{
				return fd.trans_status();
			}
			else
			{
				return -1;
			}
			
		}
	}
	
	public void cancelTransfer(tcp_enc tcpenc)
	{
		transferData fd;
		synchronized(lock)
		{
			fd = getTransfer(tcpenc);
			if(fd != null)
			{
				fd.cancelTransfer();
			}
		}
	}
	
	/**
	 * Routes a reply to the entry for its connection under the lock. Returns false when there is
	 * no entry.
	 */
	public boolean handle(tcp_enc tcpenc, tcp_enc_hdr hdr, byte[] data, int len)
	{
		transferData fd;
		synchronized(lock)
		{
			fd = getTransfer(tcpenc);
			if(fd != null)
			{
				return fd.handle(tcpenc, hdr, data, len);
			}
		}
		return false;
	}
}
