/*
 * Uploads a configuration image over a tcp_enc connection by building the put packets and stepping
 * through them as replies arrive. One transferData per connection is kept in a doubly linked list
 * guarded by the static lock. A caller adds a transfer, then calls startTransfer, which sends
 * put-init; every later step is driven by replies passed to handle. A successful put-init or
 * burst-done reply that leaves data prepares the next burst and sends burst-init; a successful
 * burst-init reply starts a thread that sends that burst's blocks and then burst-done. When no
 * data remains, tx-done is sent and its reply ends the transfer.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;

import daltaDor.encTransferStatus;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.joda.time.DateTime;

public class tcp_enc_put_config {
    /**
     * Static, so every instance of this class shares one monitor; it guards the fdatas list in
     * cleanTransfer, addTransfer, removeTransfer and each method that looks a transfer up through
     * getTransfer.
     */
    private static final Object lock = new Object();
    public static byte[] tcp_enc_genEncCfgPutBurstInit(tcp_enc tcpenc, long blockcount)
    {
         byte[] data = new byte[1];
        
         // The burst-init payload is one byte holding only the low 8 bits of blockcount;
         // getBurstInit caps the count at TCP_MAX_BURST_SIZE before calling this.
         data[0] = (byte)(blockcount &0xFF);
                    
         return tcpenc.gen_packet(tcp_enc.TCP_ENC_CFG_PUT_BURST_INIT, 0, 0, 
                                  data, data.length );
    }
    
    public static byte[] tcp_enc_genEncCfgPutBurst(tcp_enc tcpenc, int block_number, byte[] datablock )
    {
        try 
        {
        int pos = 0;
        int datalen = datablock.length;
        // Payload layout is one byte of block number (low 8 bits), then the block length written
        // by ePackets.setShort, whose return value advances pos, then the block bytes; a 1000-byte
        // block gives a 1003-byte payload.
        byte[] data = new byte[1 + 2 + datalen];
     
        
        data[pos++] = (byte)(block_number &0xFF);
        
        pos += ePackets.setShort(data, pos, (short) (datalen&0xFFFF));
       
        System.arraycopy(datablock,0,data,pos,datalen);
        
        return tcpenc.gen_packet(tcp_enc.TCP_ENC_CFG_PUT_BURST, 0, 0, 
                                 data, data.length );
        }
        catch(Exception e)
        {
            // Any exception, including one from a null datablock, is printed and null is returned
            // instead of a packet.
            System.out.printf("DC: Error block %d\n",block_number);
        }
        return null;
     }
    
    public static byte[] tcp_enc_genEncCfgPutBurstDone(tcp_enc tcpenc )
    {
        // Burst-done carries no payload; its reply is what makes transferData.handle advance
        // trans_pos.
        return tcpenc.gen_packet(tcp_enc.TCP_ENC_CFG_BURST_DONE, 0, 0, 
                                 null, 0 );
        
    }        
   
    public static byte[] tcp_enc_genEncCfgPutInit(tcp_enc tcpenc,long size,int blocklen)
    {
         // The six bytes hold size as a 4-byte int followed by blocklen as a 2-byte short, both
         // narrowed by cast.
         byte[] data = new byte[6];
        
         int pos = 0;
         
         long total_blocks = size/blocklen;
         
         total_blocks += ((size%blocklen != 0)?1:0);
         
         if (total_blocks>tcp_enc.TCP_MAX_BURST_SIZE)
             total_blocks=tcp_enc.TCP_MAX_BURST_SIZE;
                 
         pos += ePackets.setInt(data,0,(int)size);
         pos = ePackets.setShort(data,pos,(short)blocklen);
                    
         return tcpenc.gen_packet(tcp_enc.TCP_ENC_CFG_PUT_INIT, 0, 0, 
                                  data, data.length );
        
    }  
    
    /**
     * This packet ends the last burst and is also sent on cancel. Its reply is handled as case TCP_ENC_CFG_PUT_TX_DONE.
     */
    public static byte[] tcp_enc_genEncCfgPutTxDone(tcp_enc tcpenc)
    {
         return tcpenc.gen_packet(tcp_enc.TCP_ENC_CFG_PUT_TX_DONE, 0, 0, 
                                  null, 0 );
        
    }
   
    
    /**
     * State of one upload bound to a single tcp_enc: the whole image in trans_data, the offset
     * trans_pos of the current burst and a copy of that burst's bytes. trans_status is read and
     * written under trans_status_lock, the burst blocks are built under blocks_lock by the sender
     * thread, and clean_me marks the entry for removal by cleanTransfer.
     */
    public class transferData{
        private Configure parent;
        private encTransferStatus pp;
        
        /**
         * Set only when the constructor reaches its end, so startTransfer treats null as a failed
         * load and refuses to start.
         */
        BufferedInputStream bis=null;
        
        private final Object trans_status_lock = new Object();
        private final Object blocks_lock = new Object();
        /**
         * Moves DEFAULT, STARTING, STARTED, then TRANSFERING_BLOCKS and TRANSFERING_BLOCKS_DONE
         * once per burst, ending in FINISHED, ERROR or CANCELED.
         */
        private int trans_status       =TRANS_DEFAULT;
        
        
        /**
         * Block size in bytes, set to TCP_MAX_DATA_LEN in the constructor; trans_len is the image
         * length and trans_pos the start of the current burst, advanced only on a successful
         * burst-done reply.
         */
        private int trans_burst_block_len;
        private long trans_len;
        private int trans_pos;
        private byte[] trans_data;
        /**
         * trans_burst_data, trans_burst_len and trans_burst_block_count describe the current burst
         * and are all set together by getBurstInit.
         */
        private byte[] trans_burst_data;
        private long trans_burst_len;
        private long trans_burst_block_count;
        
        private byte[][] trans_burst_blocks;
        
        /**
         * Set on error, finish or cancel; once true, handle returns false for every reply and
         * cleanTransfer unlinks the entry.
         */
        private boolean clean_me;
        
        tcp_enc tcpenc;
        
        /**
         * Sends every block of the current burst on its own thread, then burst-done; handle takes
         * no action on TCP_ENC_CFG_PUT_BURST replies, so blocks are not acknowledged one at a
         * time.
         */
        class ThreadTransfer implements Runnable {
           transferData td;
            
            public ThreadTransfer(transferData td) {
                this.td =td;
            }
            
            public void run() {
                // a potentially  time consuming task
                
                byte[] packet=null;
                
                long data_sent=0;
                synchronized(blocks_lock)          
                {
                    
                    // Sized by the count getBurstInit stored for this burst, so getBurstInit must
                    // have run first, which the burst-init round trip ensures.
                    trans_burst_blocks = new byte[(int)trans_burst_block_count][];
                    
                    
                    for(int i=0;i<trans_burst_block_count;i++)
                    {
                        long block_copy_len;
                        
                        // Block i is full unless its end passes trans_len, in which case it takes
                        // the remainder. Example: trans_len 2500, trans_pos 0, block length 1000
                        // gives blocks 0 and 1 of 1000 bytes, while block 2 ends at 3000 > 2500
                        // and gets 2500 % 1000 = 500.
                        if (trans_pos + ((trans_burst_block_len)*i+ trans_burst_block_len)
                                > trans_len)
                          block_copy_len= (trans_len - trans_pos)%trans_burst_block_len; 
                        else
                          block_copy_len = trans_burst_block_len;
                        
                        trans_burst_blocks[i] = new byte[(int)block_copy_len];
                        // Block i starts at offset block length * i within trans_burst_data, which
                        // itself begins at trans_pos in the image.
                        System.arraycopy(trans_burst_data,
                                          trans_burst_block_len*i, 
                                          trans_burst_blocks[i], 
                                          0, (int)block_copy_len);                    
                        
                        packet = tcp_enc_genEncCfgPutBurst(tcpenc,i,
                                 trans_burst_blocks[i]);
                        
                        tcpenc.send(packet);
                        
                        // Counts bytes sent in this burst only; adding trans_pos gives the
                        // absolute progress used for the status text.
                        data_sent +=block_copy_len;
                        
                        if (pp!=null)
                        {
                             if ((trans_pos + data_sent) >= trans_len)
                                 pp.setStatus("last block: "+block_copy_len);
                             else                        
                                 pp.setStatus("bytes left to send: "+(trans_len-(trans_pos+data_sent) ));

                            double percent_done;
                            // This reduces to trans_pos + block length * i + block_copy_len, the
                            // end offset of this block; in the 2500-byte example block 2 gives
                            // 2500 / 2500 * 100 = 100.
                            percent_done= (double)trans_len - (trans_len - (trans_pos + block_copy_len + (trans_burst_block_len*i)));
                            percent_done = (percent_done/(double)trans_len)*(double)100;
                         
                            pp.setPercentDone(percent_done);
                            pp.invalidate();
                        }
                        
                        // The parent Configure is updated after every block with the bytes still
                        // to send, or the last block's size once the whole image has gone out.
                        if ((trans_pos + data_sent) >= trans_len)
                                 parent.setStatus("last block: "+block_copy_len);
                        else                        
                                 parent.setStatus("bytes left to send: "+(trans_len-(trans_pos+data_sent) ));
                        parent.invalidate();                    
                        
                    }
                }
                 // Burst-done is sent after blocks_lock is released; its reply makes handle
                 // advance trans_pos and either start the next burst or send tx-done.
                 packet = tcp_enc_genEncCfgPutBurstDone(tcpenc);
                 send_and_clean(packet,clean_me);
            }
        }
        
        //constructor
        public transferData(tcp_enc tcpenc,Configure parent,String path_to_image,byte[] data)
        {
            // Loads the image from the file at path_to_image, ignoring data, or from data when the
            // path is null. On a missing file, a short read, null data or an IOException it
            // returns early with bis still null, so startTransfer later returns false.
            try
            {
            
            this.clean_me = false;
            this.next=null;
            this.prev=null;
            this.parent=parent;

            this.trans_data = null;
            this.trans_burst_len=0;
            this.trans_burst_data=null;
            this.trans_burst_len =0;
            this.tcpenc=tcpenc;

            if (path_to_image!=null)
            {
                 File f = new File(path_to_image);
                 FileInputStream fis;

                 try
                 {
                  fis = new FileInputStream(f);
                 }
                 catch (FileNotFoundException e)
                 {
                     return;
                 }
                // The whole file is held in memory; the loop repeats read calls until trans_len
                // bytes have arrived, because one read may return fewer.
                trans_data = new byte[(int)f.length()];

                trans_len = trans_data.length;

                trans_pos=0;

                trans_burst_block_len =tcp_enc.TCP_MAX_DATA_LEN;
                int read=0;
                int ben_read=0;
                while(ben_read!=(int)trans_len )
                {
                   read = fis.read(trans_data,ben_read, (int)trans_len - ben_read);
                   // A read returning 0 or -1 before the buffer is full ends construction without
                   // setting bis.
                   if (read<=0)
                   {
                       fis.close();
                       return;


                   }
                   else
                   {
                        ben_read+=read;
                   }

                }

                fis.close();
            }
            else
            {
                if (data==null)
                    return;

                // The caller's array is kept by reference, not copied.
                trans_data = data;

                trans_len = trans_data.length;

                trans_pos=0;

                trans_burst_block_len =tcp_enc.TCP_MAX_DATA_LEN;
            }

            bis    = new BufferedInputStream(new ByteArrayInputStream(this.trans_data));
            }catch(IOException e)
            {
                return;
            }

        }
        
        public void setProgressPanel(encTransferStatus pp)
        {
            this.pp=pp;
        }
        
        /**
         * Reads the state under trans_status_lock so it sees the changes made in handle.
         */
        public int trans_status()
        {
            int trans_status;
            
            synchronized(trans_status_lock)
            {
                trans_status = this.trans_status;
            }
            
            return trans_status;
        }
        
        
        /**
         * Resets the burst length and sends put-init with the full length. The first burst is
         * prepared only when the reply arrives as case TCP_ENC_CFG_PUT_INIT. Any exception gives false.
         */
        public boolean startTransfer()
        {
            try
            {
            
            byte[] packet=null;    
            trans_burst_len=0;
            
            // Refuses to start when the constructor's load failed or the image is empty.
            if (bis==null)
                return false;
            
            if (trans_data==null)
                return false;
            
            if (trans_data.length==0)
                return false;
                
            packet =  tcp_enc_genEncCfgPutInit(tcpenc,trans_len,trans_burst_block_len);

            if (pp!=null)
            {
                pp.startTimer(new DateTime());
            }

            synchronized(trans_status_lock)
            {
                trans_status =  TRANS_STARTING;
            }
                    
            // Returns what tcpenc.send returns; the transfer moves on only when a put-init reply
            // reaches handle.
            return tcpenc.send(packet);
            }
            catch(Exception e)
            {
                return false;
            }
            
        }
        
        /**
         * Matching uses equals on the tcp_enc, so each transfer is keyed by its connection object.
         */
        boolean isMe(tcp_enc tcpenc)
        {
            return this.tcpenc.equals(tcpenc);
        }
        
        /**
         * After this sets clean_me, handle returns false at its first check, so later replies for
         * this transfer are not processed.
         */
        public void cancelTransfer()
        {
            byte[] packet=tcp_enc_put_config.tcp_enc_genEncCfgPutTxDone(tcpenc);
            tcpenc.send(packet);
            parent.setStatus("Put configuration canceled");
            parent.invalidate();
            
            if (pp!=null)
            {
                pp.setStatus("Put configuration canceled");
                pp.stopTimer();
            }
            
             synchronized(trans_status_lock)  
            {
                trans_status = TRANS_CANCELED;                   
            }            
            
            clean_me=true;
        }
        
        public boolean cleanMe(){ return clean_me;}
        
        /**
         * Links for the list headed by fdatas, changed only by addTransfer, removeTransfer and
         * cleanTransfer under lock.
         */
        public transferData next;
        public transferData prev;
        
         //private methods
        private byte[] getBurstInit()
        {

            // Counts the blocks left as a ceiling division of the remaining bytes, capped at
            // TCP_MAX_BURST_SIZE; the burst covers all remaining bytes when they fit in that many
            // blocks, otherwise count * block length. Example: 2500 bytes left with 1000-byte
            // blocks gives 3 blocks and a 2500-byte burst.
            trans_burst_block_count = (trans_len-trans_pos)/trans_burst_block_len;

            trans_burst_block_count+=((((trans_len-trans_pos)%trans_burst_block_len)!=0)?1:0);

            if (trans_burst_block_count>tcp_enc.TCP_MAX_BURST_SIZE)
               trans_burst_block_count=tcp_enc.TCP_MAX_BURST_SIZE;

            if( (trans_burst_block_count*trans_burst_block_len) > (trans_len-trans_pos))
            {
                trans_burst_len =trans_len-trans_pos;

            }
            else
            {
                trans_burst_len = trans_burst_block_count*trans_burst_block_len;
            }

                // The burst slice is copied into its own array for the sender thread; trans_pos is
                // not moved here but on the burst-done reply.
                trans_burst_data = new byte[(int)trans_burst_len];

            System.arraycopy(trans_data,trans_pos,trans_burst_data,0,
                             (int)trans_burst_len);

            return tcp_enc_put_config.tcp_enc_genEncCfgPutBurstInit(tcpenc,trans_burst_block_count);
        }
                  
        /**
         * Acts on one reply and returns true for the five put commands handled here, false when
         * the entry is flagged for cleaning, data is null or the command is unknown. The contents
         * of data are not read. A reply arriving in the wrong state returns true without sending
         * anything.
         */
        public boolean handle(tcp_enc tcpenc,tcp_enc_hdr hdr,byte[] data,int len)
        {
            if (clean_me)
            {
                if (pp!=null)
                    pp.stopTimer();
                return false;
            }
            
            if (data==null)
                return false;
            
            // Each case treats any error text other than the string ERR_SUCCESS as failure.
            String status = tcp_enc_error.get_error(hdr.error);
            byte[] gen_packet=null;
            switch(hdr.cmd)
            {
                case tcp_enc.TCP_ENC_CFG_PUT_INIT:
                    synchronized(trans_status_lock)
                    {                    
                    // Only DEFAULT and STARTING rank below TRANS_STARTED, so a put-init reply is
                    // acted on once and repeats are ignored.
                    if (this.trans_status < TRANS_STARTED)
                    {
                        if (status.equals("ERR_SUCCESS")==false)                    
                        {
                            parent.setStatus(status);
                            
                            if (pp!=null)
                                pp.setStatus(status);
                            
                            System.out.printf("%s\n", status);
                            this.trans_status = TRANS_ERROR;
                            clean_me=true;
                        }
                        else
                        {
                            // The first burst's burst-init packet is sent by send_and_clean after
                            // the switch.
                            gen_packet = getBurstInit();
                            this.trans_status = TRANS_STARTED;
                        }
                    }
                    else
                        return true;
                    }
                break;
                // Per-block replies need no action; the packet stays null, so nothing is sent.
                case tcp_enc.TCP_ENC_CFG_PUT_BURST:
                break;
                case tcp_enc.TCP_ENC_CFG_BURST_DONE:                   
                    synchronized(trans_status_lock)
                    {                      
                    // Acted on only while blocks are being sent: a failure flags the transfer,
                    // success advances trans_pos past the burst.
                    if (this.trans_status == TRANS_TRANSFERING_BLOCKS && status.equals("ERR_SUCCESS")==false)
                    {
                        parent.setStatus(status);
                        if (pp!=null)
                            pp.setStatus(status);
                        this.trans_status = TRANS_ERROR;
                        clean_me=true;
                    }
                    else if (this.trans_status == TRANS_TRANSFERING_BLOCKS)
                    {
                        
                        // Example: trans_len 2500 with one 2500-byte burst moves trans_pos to
                        // 2500, leaving 0 bytes, so tx-done is sent instead of another burst-init.
                        trans_pos+=trans_burst_len;
                        
                        // Because 4 is below TRANSFERING_BLOCKS, the next burst-init reply passes
                        // its check; a tx-done reply is accepted only in this state.
                        this.trans_status = TRANS_TRANSFERING_BLOCKS_DONE;
                        
                        if ((trans_len-trans_pos)!=0)
                            gen_packet= getBurstInit();
                        else                            
                            gen_packet = tcp_enc_genEncCfgPutTxDone(tcpenc);
                    }
                    else
                        return true;
                    }
                    
                break;
                case tcp_enc.TCP_ENC_CFG_PUT_BURST_INIT:
                    
                      synchronized(trans_status_lock)
                      {                      
                          // The burst is claimed under the lock before the thread starts, so a
                          // duplicate burst-init reply finds TRANSFERING_BLOCKS or higher and
                          // returns true without starting a second sender.
                          if (this.trans_status >=TRANS_TRANSFERING_BLOCKS)
                              return true;

                          this.trans_status = TRANS_TRANSFERING_BLOCKS;
                      }                     
                      
                      if (status.equals("ERR_SUCCESS")==false)                    
                      {
                            parent.setStatus(status);
                            
                            if (pp!=null)                            
                                pp.setStatus(status);
                            
                            System.out.printf("%s\n", status);
                            
                            synchronized(trans_status_lock)
                            {                      
                                this.trans_status = TRANS_ERROR;
                            }
                            
                            clean_me=true;
                      }
                      else
                      {                            
                            // The thread sends the blocks and burst-done itself; gen_packet stays
                            // null, so this call sends nothing.
                            Thread t = new Thread(new ThreadTransfer(this));                            
                            t.start(); 
                         
                      }                                       
                    
                break;
                case tcp_enc.TCP_ENC_CFG_PUT_TX_DONE:
                     synchronized(trans_status_lock)
                     {                   
                        // Accepted only after the last burst-done; success and failure both set
                        // clean_me, ending the transfer.
                        if (this.trans_status == TRANS_TRANSFERING_BLOCKS_DONE )
                        {
                            if (status.equals("ERR_SUCCESS")==false)                    
                            {
                                parent.setStatus(status);
                                
                                if (pp!=null)
                                    pp.setStatus(status);
                                
                                System.out.printf("%s\n", status);
                                
                                synchronized(trans_status_lock)
                                {                      
                                    this.trans_status = TRANS_ERROR;
                                }
                            }
                            else
                            {
                                String msg = "put configuration done.  !!do not power radio off!!";
                                
                                parent.setStatus(msg);
                                
                                if (pp!=null)
                                    pp.setStatus(msg);                                
                                
                                this.trans_status = TRANS_FINISHED;
                            }
                            
                            clean_me=true;
                        }
                        else
                            return true;
                    }
                break;
                default:
                    return false;
                    
            }
                    
            // Sends whatever packet the case produced; error paths and ignored replies leave it
            // null.
            send_and_clean(gen_packet,clean_me);
            return true;
        }
        
        /**
         * Shared by handle and the sender thread; the clean flag is the value the caller read, not
         * reread here.
         */
        private void send_and_clean(byte[] packet,boolean clean_me)
        {
            if (packet!=null)
                tcpenc.send(packet);
        
            if (clean_me && pp!=null)
                pp.stopTimer();            
        }
        

    }
       
    /**
     * Head of the doubly linked list of transfers, read and changed only inside
     * synchronized(lock).
     */
    private transferData fdatas=null;
    
    /**
     * handle compares these values with < and >=, so their numeric order decides which replies are
     * accepted; TRANSFERING_BLOCKS_DONE sits below TRANSFERING_BLOCKS.
     */
    public static final int TRANS_DEFAULT          =0x01;
    public static final int TRANS_STARTING         =0x02;
    public static final int TRANS_STARTED          =0x03;
    public static final int TRANS_TRANSFERING_BLOCKS_DONE  =0x04;
    public static final int TRANS_TRANSFERING_BLOCKS       =0x05;
    public static final int TRANS_FINISHED               =0x06;
    public static final int TRANS_CANCELED               =0x07;
    public static final int TRANS_ERROR                  =0x08;
    
  /**
   * Unlinks every entry whose clean_me is set; after each unlink the walk restarts at the head, so
   * the method returns only after a full pass finds no flagged entry.
   */
  private void cleanTransfer()
  {
      synchronized(lock)    
      {
        transferData next =fdatas;
        
        while( next !=null)
        {
            if(next.cleanMe())
            {
                if (next.equals(fdatas))
                {
                    if(next.next!=null)
                        fdatas = next.next;
                    else
                        fdatas = null;                    
                }
                else
                {
                    if(next.prev!=null)
                        next.prev.next = next.next;                    
                    if (next.next!=null)
                        next.next.prev = next.prev;                    
                }
                
                next =fdatas;
            }
            else 
                next = next.next;
        }
      }
  }
  
   /**
    * Linear search from the head that returns the first entry whose tcp_enc matches, or null; it
    * takes no lock itself, and every caller holds lock.
    */
   private transferData getTransfer(tcp_enc tcpenc)
   {
        if (fdatas!=null)
        {
            transferData next=fdatas;
            while (next!=null)
            {
                if (next.isMe(tcpenc))
                    return next;
                
                next = next.next;
            }
        }
        
        return null;
   }
  
  /**
   * Removes flagged entries first, then builds the transfer, loading its image inside the lock,
   * and appends it at the tail. A second transfer for the same tcp_enc is never found while the
   * first remains, since getTransfer returns the earliest match.
   */
  public void addTransfer(tcp_enc tcpenc,Configure parent,String path_to_image,byte[] data)
  {
      cleanTransfer();
      
      synchronized(lock)  
      {
        transferData fd = new transferData(tcpenc,parent,path_to_image,data);

        if (fdatas!=null)
        {
             transferData next;
             next = fdatas;
             for(; next!=null;)
             {

                 if (next.next==null)
                 {
                     next.next = fd;
                     fd.prev = next;
                     break;
                 }
                 next = next.next;
             }
        }
        else
            fdatas = fd;
      }
  }
  
  /**
   * Unlinks the first transfer matching tcpenc without sending any packet.
   */
  public void removeTransfer(tcp_enc tcpenc)
  {
      cleanTransfer();
      
      synchronized(lock)      
      {
        transferData fd = getTransfer(tcpenc);
        
        if (fd != null)
        {
            if (fd.equals(fdatas))
            {
                if (fd.next!=null)
                    fdatas = fd.next;                
                else
                    fdatas = null;                
            }
            else
            {                
                if (fd.prev!=null)
                    fd.prev.next = fd.next;
                
                if (fd.next!=null)
                    fd.next.prev = fd.prev;                
            }
        }
      }
  }
  
  public void setProgressPanel(tcp_enc tcpenc,encTransferStatus pp)
  {
      synchronized(lock)      
      {
        transferData fd = getTransfer(tcpenc);
        
        if (fd != null)
        {
            fd.setProgressPanel(pp);
        }
      }
  }
  
  /**
   * Returns false when no transfer is registered for tcpenc.
   */
  public boolean startTransfer(tcp_enc tcpenc)
  {
      synchronized(lock)      
      {
        transferData fd = getTransfer(tcpenc);
        
        if (fd != null)
        {
            return fd.startTransfer();             
        }
      }
     return false;
  }
  
  public void cancelTransfer(tcp_enc tcpenc)
  {
      synchronized(lock)    
      {
        transferData fd = getTransfer(tcpenc);
        
        if (fd != null)
        {    
            fd.cancelTransfer();
        }
      }
  }
  
  
    /**
     * Routes a reply to the transfer for this connection while holding lock, returning false when
     * none is registered.
     */
    public boolean handle(tcp_enc tcpenc,tcp_enc_hdr hdr,byte[] data,int len)
    {
    
    synchronized(lock)            
    {
    transferData fd = getTransfer(tcpenc);
    if (fd!=null)
        return fd.handle(tcpenc, hdr, data, len);

    }
    
    return false;
    }
}
