package pelvenex.wizForms;

import pelvenex.configFrame;

import java.util.Map;

import javax.swing.JPanel;

/*
 * Abstract Configuration Panel
 */

public abstract class eConfig extends JPanel {
    /*Maintain Flow Reference*/
    eFlow flow;    //Flow in which this configform is living
    String name;   //My Name
    String device; //Active Device
    Map<String,String> cfg;
    configFrame parent;

    /*Common Widgets Accelerator Methods*/
    public String cfg_get(String key)
    {
        // A missing key reads as "", so forms can call equals on the result without a null check.
        if (cfg.containsKey(key)) return cfg.get(key); else return "";
    }
    public void cfg_set(String key,String value)
    {
        // Writes go into the map given to the constructor, so its owner sees them; either branch
        // leaves the key mapped to value.
        if (cfg.containsKey(key)) cfg.replace(key,value); else cfg.put(key,value);
    }

    public eConfig(configFrame parent,Map<String,String> cfg, String name) {
        super();
        this.parent = parent;
        this.cfg = cfg;
        this.name = name;
        setName(name);
    }

    public void set_flow(eFlow _flow)
    {
        this.flow = _flow;
    }
    public void set_name(String _name)
    {
        // Keeps the Swing component name and the name field equal, as the constructor does.
        this.setName(_name);
        this.name = _name;
    }
    public void set_device(String device) {this.device = device;}

    public void init(){};
    public String next() {return null;}

    /*Implemented by each form*/
    public abstract void config_acquire();
    public abstract boolean config_commit(StringBuilder sbi);
}
