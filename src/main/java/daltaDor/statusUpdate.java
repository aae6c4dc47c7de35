/*
 * Tracks devices whose status is being requested, in a doubly linked list keyed by MAC and, for
 * UDP devices, also by source IP. Each outer method finds the entry while holding a static lock
 * and passes the call to it. startStatus sends one status request with no retry, and handle
 * decodes a matching status reply into the entry's panel. cancelStatus only flags an entry, which
 * the cleanup pass at the start of addStatus and removeStatus unlinks. setProgressPanel must
 * attach a panel before replies or cancels reach the entry.
 */
package daltaDor;

import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estDiscovery.ePktInfo;
import com.seltemex.estDiscovery.eStatusInfo;
import com.seltemex.estPcap.estPcapData;

import org.pcap4j.packet.Packet;

public class statusUpdate {
    /**
     * Static, so all statusUpdate instances share this one monitor.
     */
    private static final Object lock = new Object(); 
    
    /**
     * One device being queried; next and prev link it into the list and clean_me marks it for
     * removal.
     */
    public class statusData {
        private daltaDor parent;
        private statusPanel pp;
        private boolean clean_me;
        ePktInfo info;
        public statusData next;
        public statusData prev;
       
        public statusData(ePktInfo info,daltaDor parent){
        	try {
                clean_me = false;
                next = null;
                prev = null;
                this.parent = parent;
                this.info = info;
        	} catch (Exception e){}
        }
        public void setProgressPanel(statusPanel pp){
            this.pp = pp;
        }
        /**
         * Sends a single status request and nothing resends it. Returns false if building or
         * sending throws.
         */
        public boolean startStatus(){
        	try {
            byte[] packet = ePackets.genStatus(this.info, false);
            parent.ep.sendPacket(info.pd(), info.mac(), packet);
        		
        		return true;
        	} catch (Exception e) {
        		return false;
        	}
        }
        /**
         * Matches when the stored MAC agrees with mac; a UDP entry must also match on its stored
         * source IP, otherwise ip is ignored.
         */
        boolean isMe(byte[] mac,byte[] ip){
            if(ePackets.BinCompare(this.info.mac(), 0, mac, 0, this.info.mac().length)){
                if(this.info.isUDP()){
                    if(ePackets.BinCompare(this.info.ip_src(), 0, ip, 0, this.info.ip_src().length)){
                        return true;
                    }else return false;
                }else{
                    return true;
                }
            }else return false;
        }
        /**
         * Invalidates the panel and flags the entry, which stays linked until the next
         * cleanStatus.
         */
        public void cancelStatus(){
            pp.invalidate();
            clean_me = true;
        }
        public boolean cleanMe(){
            return this.clean_me;
        }
        /**
         * After a cancel this returns false without inspecting pl; otherwise it returns true only
         * for a status reply, decoded against the stored MAC and handed to the panel.
         */
        public boolean handle(estPcapData pdata, byte[] src, Packet pl){
            if(clean_me) return false;
            byte[] packet = null;
            if(ePackets.isEstPacket(pl,ePackets.DISCOVER_STATUS,true)){
                eStatusInfo si = ePackets.decodeStatusReply(pl, pdata, this.info.mac());
                pp.setStatus(si);
                if(packet != null){
                    parent.ep.sendPacket(info.pd(), info.mac(), packet);
                }
                return true;
            }else return false;
        }
    }
	
    /**
     * Head of the list, null when empty; appends are unchecked, so duplicates resolve to the
     * earliest entry.
     */
    private statusData fdatas = null;
    
    /**
     * Each removal restarts the scan from the head, so one call unlinks every flagged entry.
     */
    private void cleanStatus(){
        synchronized (lock){
            statusData next;
            next = fdatas;
            while(next != null){
                if(next.cleanMe()){
                    if(next.equals(this.fdatas)){
                        if(next.next != null)
                            this.fdatas = next.next;
                        else
                            this.fdatas = null;
                    }else{
                        if(next.prev != null) next.prev.next = next.next;
                        if(next.next != null) next.next.prev = next.prev;
                    }
                    next = fdatas;
                    continue;
                }
                next = next.next;
            }
        }
    }
    
    /**
     * Unlocked by itself; each caller here holds lock. Returns the first match or null.
     */
    private statusData getStatus(byte[] mac,byte[] ip){
        if(this.fdatas != null){
            statusData next;
            next = this.fdatas;
            while(next != null)
            {
                if(next.isMe(mac, ip)) return next;
                next = next.next;
            }
        }
        return null;
    }
    
    /**
     * Cleans up first, then walks to the tail and links the new entry after it.
     */
    public void addStatus(ePktInfo info,daltaDor parent){
        cleanStatus();
        synchronized (lock) {
            statusData fd = new statusData(info, parent);
            if(this.fdatas != null){
                    statusData next;
                next = fdatas;
                while(next != null)
                {
                    if(next.next == null)
                    {
                        next.next = fd;
                        fd.prev = next;
                        break;
                    }
                    next = next.next;
                }
            }else this.fdatas = fd;
        }
    }
    
    /**
     * Unlinks only the first matching entry and leaves its clean_me flag unchanged.
     */
    public void removeStatus(byte[] mac,byte[] ip){
        cleanStatus();
        synchronized (lock) {
            statusData fd = getStatus(mac,ip);
            if(fd != null){
                if(fd.equals(this.fdatas)){
                    if(fd.next != null)
                        this.fdatas = fd.next;
                    else
                        this.fdatas = null;
                }else{
                    if(fd.prev != null) fd.prev.next = fd.next;
                    if(fd.next != null) fd.next.prev = fd.prev;
                }
            }
        }
    }
    public void setProgressPanel(byte[] mac,byte[] ip,statusPanel pp){
        synchronized (lock) {
            statusData fd = getStatus(mac,ip);
            if(fd != null){
                fd.setProgressPanel(pp);
            }
        }
    }
    
    /**
     * Returns false when no entry matches or the send fails.
     */
    public boolean startStatus(byte[] mac,byte[] ip){
        synchronized (lock) {
            statusData fd = getStatus(mac,ip);
            if(fd != null){
                return fd.startStatus();
            }
            return false;
        }
    }
    
    public void cancelStatus(byte[] mac,byte[] ip){
        synchronized (lock) {
            statusData fd = getStatus(mac,ip);
            if(fd != null){
                fd.cancelStatus();
            }
        }
    }
    
    /**
     * True only when a live matching entry accepted pl as a status reply.
     */
    public boolean handle(byte[] mac, byte[] ip, estPcapData pdata,Packet pl){
        synchronized (lock) {
            statusData fd = getStatus(mac, ip);
            if(fd != null){
                return fd.handle(pdata, mac,pl);
            }
            return false;
        }
    }
}
