package pelvenex.wizForms;

/**
 * Navigation over a sequence of configuration panels that share one configuration map.
 */
public interface eFlow 
{
    
    
    
    /**
     * Returns false when a panel rejects its values, and the reason is appended to sb.
     */
    boolean configs_commit(StringBuilder sb);
    
    
    void configs_acquire();

        
    /**
     * Restart the flow from the beginning
     */
    eConfig start();
    
    
    /**
     * Return the current panel.
     * @return The current panel.
     */
    eConfig curr();
    
    
    /**
     * Advance to the next panel.
     */
    void next(boolean commit);
    
    
    
    /**
     * Return to the previous panel.
     */
    void prev();
    
    
    
    /**
     * Is there a next panel?
     * @return true if there is a next panel.
     */
    boolean has_next(boolean commit);
    
    
    
    /**
     * Is there a previous panel?
     * @return true if there is a previous panel.
     */
    boolean has_prev();
    
    
    eConfig get_econfig(String name);
}
