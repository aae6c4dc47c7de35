/*
 * Keeps a doubly linked list of per-device RSSI polling entries, each matched by MAC and, for UDP
 * devices, also by source IP. The outer methods find an entry while holding a static lock and pass
 * the call to it. addRssi appends an entry and setProgressPanel attaches its display panel.
 * startRssi sends a request and arms a Timer whose ConfigTimer task resends and re-arms itself,
 * while handle passes captured replies to the panel. cancelRssi only flags an entry; its polling
 * stops on the next tick and the cleanup pass at the start of addRssi and removeRssi unlinks it.
 */
package daltaDor;

import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estDiscovery.ePktInfo;
import com.seltemex.estDiscovery.eRssiInfo;
import com.seltemex.estPcap.estPcapData;

import java.util.Timer;
import java.util.TimerTask;

import org.pcap4j.packet.Packet;

public class rssiUpdate {
    /**
     * Static, so every rssiUpdate instance shares this one monitor even though each keeps its own
     * list.
     */
    private static final Object lock = new Object(); 
    
    /**
     * Callback the timer task uses to book its next run; irssiDone inside rssiData is the
     * implementation passed to it.
     */
    public interface rssiTimerIface {
        void setTimer(rssiData cd,byte[] packet,long delay);
    }
	/**
	 * A java.util.Timer runs this task once after its delay; repetition comes only from run asking
	 * iface for a fresh schedule with the same delay.
	 */
	public class ConfigTimer extends TimerTask {
        private final byte[] packet;
        rssiTimerIface iface;
        long delay;
        rssiData rd;
                
        public ConfigTimer(rssiData rd,byte[] packet,rssiTimerIface iface,long delay){
            this.packet = packet;
            this.iface = iface;
            this.delay = delay;
            this.rd = rd;
        }
        // Resends the RSSI request and reschedules itself until the entry is cancelled
        @Override
        public void run(){
            // The flag is read on every tick, so once an entry is cancelled it sends nothing more
            // and its chain of timers ends.
            if(!rd.clean_me){
            rd.parent.ep.sendPacket(rd.info.pd(), rd.info.mac(), packet);
            iface.setTimer(rd, packet,delay);
            }
            
            
        }
    }
    /**
     * One polled device: next and prev link it into the outer list, clean_me marks it for
     * unlinking, and timerrssiSend holds the timer currently armed for it.
     */
    public class rssiData {
        private daltaDor parent;
        private rssiPanel pp;
        private boolean clean_me;
        ePktInfo info;
        public rssiData next;
        public rssiData prev;
        Timer timerrssiSend;
       
        public rssiData(ePktInfo info,daltaDor parent){
        	try {
                clean_me = false;
                next = null;
                prev = null;
                this.parent = parent;
                this.info = info;
        	} catch (Exception e){}
        }
        public void setProgressPanel(rssiPanel pp){
            this.pp = pp;
        }
        /**
         * Example: startRssi(1000, 200) sends the request at once, again after 200 ms, then every
         * 1000 ms, because only the first schedule uses pulltime and every reschedule reuses
         * polltime_init. Returns false if building, scheduling or sending throws.
         */
        public boolean startRssi(int polltime_init,int pulltime){
        	try {
            byte[] packet = ePackets.genRssi(this.info, false);
		        	timerrssiSend = new Timer();
		    		timerrssiSend.schedule(new ConfigTimer(this, packet, irssiDone,1*polltime_init),1*pulltime);
		    		parent.ep.sendPacket(info.pd(), info.mac(), packet);
		        	return true;
        	} catch (Exception e) {
        		return false;
        	}
        }
        /**
         * Matches when the stored MAC agrees with mac, compared over the stored MAC's length; a
         * UDP entry must also match on its stored source IP, while other entries ignore ip.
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
         * Invalidates the panel and flags the entry; the timer task stops rescheduling on its next
         * run and cleanRssi unlinks the entry later.
         */
        public void cancelRssi(){
            pp.invalidate();
            clean_me = true;
        }
        public boolean cleanMe(){
            return this.clean_me;
        }
        /**
         * Each reschedule ends the previous Timer's thread and makes a new Timer, stored in
         * timerrssiSend, so the field only ever refers to the latest one.
         */
        rssiTimerIface irssiDone = new rssiTimerIface() {
            @Override
            public void setTimer(rssiData cd,byte[] packet,long delay){
            	if (timerrssiSend != null) timerrssiSend.cancel();
            	timerrssiSend = new Timer();
                timerrssiSend.schedule(new ConfigTimer(cd, packet, irssiDone,delay), delay);
                
            }
        };
        /**
         * Once cancelled, this returns false without inspecting pl; otherwise it returns true only
         * for an RSSI reply, which is decoded against the stored MAC and shown on the panel.
         */
        public boolean handle(estPcapData pdata, byte[] src, Packet pl){
            if(clean_me) return false;
            byte[] packet = null;
            if(ePackets.isEstPacket(pl,ePackets.DISCOVER_RSSI,true)){
                eRssiInfo si = ePackets.decodeRssiReply(pl, pdata, this.info.mac());
                pp.setRssi(si);
                return true;
            }else return false;
        }
    }
	
    /**
     * Head of the list, null when empty; entries are appended at the tail with no duplicate check,
     * so lookups return the earliest match.
     */
    private rssiData fdatas = null;
    
    /**
     * After unlinking a flagged entry the scan restarts from the head, so one call removes every
     * flagged entry, including several in a row.
     */
    private void cleanRssi(){
        synchronized (lock){
            rssiData next;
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
     * Takes no lock of its own; every caller here already holds lock. Returns the first entry
     * whose isMe matches, or null.
     */
    private rssiData getRssi(byte[] mac,byte[] ip){
        if(this.fdatas != null){
            rssiData next;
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
     * Cleanup runs first, then the new entry is linked after the current tail found by walking the
     * list.
     */
    public void addRssi(ePktInfo info,daltaDor parent){
        cleanRssi();
        synchronized (lock) {
        	rssiData fd = new rssiData(info, parent);
            if(this.fdatas != null){
                    rssiData next;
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
     * Unlinks the first matching entry but does not set clean_me, so a timer already running for
     * it keeps firing.
     */
    public void removeRssi(byte[] mac,byte[] ip){
        cleanRssi();
        synchronized (lock) {
            rssiData fd = getRssi(mac,ip);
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
    public void setProgressPanel(byte[] mac,byte[] ip,rssiPanel pp){
        synchronized (lock) {
            rssiData fd = getRssi(mac,ip);
            if(fd != null){
                fd.setProgressPanel(pp);
            }
        }
    }
    
    /**
     * Prints "fd == null" and returns false when nothing matches; polltime becomes the entry's
     * first delay and polltime_init its repeat interval.
     */
    public boolean startRssi(byte[] mac,byte[] ip, int polltime_init,int polltime){
        synchronized (lock) {
            rssiData fd = getRssi(mac,ip);
            if(fd != null){
                return fd.startRssi(polltime_init,polltime);
            }else{
                System.out.println("fd == null");
            }
            return false;
        }
    }
    
    public void cancelRssi(byte[] mac,byte[] ip){
        synchronized (lock) {
            rssiData fd = getRssi(mac,ip);
            if(fd != null){
                fd.cancelRssi();
            }
        }
    }
    
    /**
     * Returns true only when a live matching entry recognised pl as an RSSI reply; the caller's
     * mac is passed on as src.
     */
    public boolean handle(byte[] mac, byte[] ip, estPcapData pdata,Packet pl){
        synchronized (lock) {
            rssiData fd = getRssi(mac, ip);
            if(fd != null){
                return fd.handle(pdata, mac,pl);
            }
            return false;
        }
    }
}
