/*
 * Drives a wizard over a fixed set of configuration panels. The constructor registers five panels
 * by name and starts on "mode". next() pushes the current panel onto a history list, then picks
 * the following panel from the current panel's name and, on "mode", from its "sdi" setting.
 * has_next() answers from the same table without moving, and prev() walks back through the
 * history. configs_commit() and configs_acquire() visit every registered panel in the order it was
 * registered.
 */
package pelvenex.wizForms;

import pelvenex.configFrame;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class eFlowWiz implements eFlow {
    
    
    //=== Internal Variables ===

    //=== Configuration Map ===
    Map<String,String> cfg;
    

    //=== Hash Map of Known Configs ===
    Map<String,eConfig> configs = Collections.synchronizedMap(
                        new LinkedHashMap<String,eConfig>()
                    );
    
    
    //=== List of Previously Configs ===
    List<eConfig> prev = Collections.synchronizedList(  new LinkedList<eConfig>()  );
    
    
    //=== Current Config ===
    eConfig current;

    
    //=== Current Parent ===
    configFrame parent;

    public eFlowWiz(configFrame parent, Map<String,String> cfg)
    {
        this.parent = parent;
        this.cfg = cfg;
        
        // LinkedHashMap keeps insertion order, so this order (mode, serial, plc, wireless,
        // eth_bridge) is the order in which panels are committed and acquired.
        configs.put("mode", new eConfigMode(parent, cfg, "mode"));
        configs.put("serial", new eConfigSerial(parent, cfg, "serial"));
        configs.put("plc", new eConfigPLC(parent, cfg, "plc"));
        configs.put("wireless", new eConfigWireless(parent, cfg, "wireless"));
        configs.put("eth_bridge", new eConfigEthBridge(parent, cfg, "eth_bridge"));
        
        current = configs.get("mode");
        // Only the mode panel receives a reference to this flow here.
        current.set_flow(this);
    }
    
    @Override
    public boolean configs_commit(StringBuilder sbi) {
        // The StringBuilder is shared by all panels, and the loop stops at the first panel whose
        // commit returns false, so panels after that one are not committed.
        Iterator<eConfig> i = configs.values().iterator();
        while (i.hasNext()) {
            eConfig ec = i.next();
            if (ec.config_commit(sbi) == false)
                return false;
        }
        return true;
    }
    
    @Override
    public void configs_acquire() {
        Iterator<eConfig> i = configs.values().iterator();
        while (i.hasNext()) {
            eConfig ec = i.next();
            ec.config_acquire();
        }
    }

    
    @Override
    public eConfig start() {
        // Restarting also clears the history, so has_prev() is false until next() is called again.
        current = configs.get("mode");
        current.init();
        prev.clear();
        return current;
    }

    
    @Override
    public eConfig curr() {
        return current;
    }

    @Override
    public void next(boolean validate) {
        String pnl_name = current.getName();
        
        // The current panel is pushed even when the switch leaves it in place (a last panel, or
        // "sdi" of "0"), so the history can hold repeats, which prev() skips over.
        prev.add(current);
        
        switch (pnl_name)
        {
            case "mode": {
                // Switching on a String requires cfg_get to return non-null, or a
                // NullPointerException is thrown. Values "1" to "4" lead to serial and "5" to
                // eth_bridge; any other value leaves current on mode.
                switch (current.cfg_get("sdi")) {
                    case "0": {
                        break;
                    }
                    case "1": {
                        current = configs.get("serial");
                        break;
                    }
                    case "2": {
                        current = configs.get("serial");
                        break;
                    }
                    case "3": {
                        current = configs.get("serial");
                        break;
                    }
                    case "4": {
                        current = configs.get("serial");
                        break;
                    }
                    case "5": { // Ethernet Bridge
                        current = configs.get("eth_bridge");
                        break;
                    }
                }
                break;
            }
                
            case "eth_bridge": { // Last Panel
                break;
            }
                
            // The serial path runs serial, then plc, then wireless, where it stops.
            case "serial": {
                current = configs.get("plc");
                break;
            }
                
            case "plc": {
                current = configs.get("wireless");
                break;
            }
                
            case "wireless": {      // Last Panel
                break;
            }
            
            default: {
                // ERROR
            }
                
        }
    }

    /**
     * Pops entries until one differs from the panel being left. Example: on wireless with history
     * mode, serial, plc, wireless, one call pops wireless, then plc, and leaves mode, serial.
     * With the history used up, it stays on the panel the last entry names.
     */
    @Override
    public void prev() {
        eConfig tcurrent;
        
        if (prev.isEmpty() == false) {
            tcurrent = current;
            do {
                current = prev.get(prev.size()-1);
                // The loop stops once the taken entry differs from the panel being left or the
                // history is empty.
                prev.remove(current);
            }
            while (tcurrent.equals(current) && prev.isEmpty() == false);
        }
    }

    @Override
    public boolean has_next(boolean validate) {
        String pnl_name = current.getName();
        
        // Must stay in step with the table in next(). For example, "mode" with "sdi" of "3" gives
        // true because next() would move to serial.
        switch (pnl_name) {
            case "mode": {
                switch (current.cfg_get("sdi")) {
                    case "0": {
                        return false;
                    }
                    case "1": {
                        return true;
                    }
                    case "2": {
                        return true;
                    }
                    case "3": {
                        return true;
                    }
                    case "4": {
                        return true;
                    }
                    case "5": {
                        return true;
                    }
                }
                // An "sdi" value outside "0" to "5" falls through to the final return false.
                break;
            }
                
            case "eth_bridge": { // Last Panel
                return false;
            }
                
            case "serial": {
                return true;
            }
                
            case "plc": {
                return true;
            }
                
            case "wireless": {      // Last Panel
                return false;
            }
            
            default: {
                // ERROR
            }
                
        }
        
        return false;
    }

    @Override
    public boolean has_prev() {
        // This is true whenever any history remains, even if every remaining entry is the current
        // panel.
        return (prev.isEmpty() == false);
    }
    
    @Override
    public eConfig get_econfig(String name) {
        // Returns null for a name that was not registered in the constructor.
        return configs.get(name);
    }
    
    
}
