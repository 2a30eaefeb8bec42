/*
 * Contract for a source of ids to process: offer adds ids, hasNext and poll drain them, and string
 * attributes can be attached per id.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source.cache;

import java.util.Set;

public interface IdCache {

    public String poll();
    
    public boolean offer(String id);
    
    public int size();
    
    public boolean hasNext();

    
    public void addAttribute(String id, String key);

    public void addAttribute(Set<String> ids, String attribute);

    public Set<String> getAttributes(String id);
    
    
    public void clear();

}
