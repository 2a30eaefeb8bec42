/*
 * Iterates over payloads whose ids come from an id cache: each id is read through an adapter, ids
 * the adapter cannot read are skipped, and each payload read gets its ancestors and attributes
 * from the two caches. One payload is read ahead and held until next() hands it out. clean()
 * empties both caches and also runs from finalize().
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source;

import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.process.common.bwmeta.source.adapters.Adapter;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.AncestorCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.IdCache;
import pl.edu.sybeto.yadda.process.iterator.ISourceIterator;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

public class EnrichedPayloadSourceIterator implements ISourceIterator<EnrichedPayload<Object>> {

    protected final Logger log = LoggerFactory.getLogger( EnrichedPayloadSourceIterator.class );

    private final IdCache idCache;

    private final Adapter adapter;

    private final AncestorCache ancestorCache;

    /**
     * Holds the payload read ahead by prepareNext; null means nothing is buffered and the next
     * call must poll another id.
     */
    private EnrichedPayload<Object> next = null;

    public EnrichedPayloadSourceIterator(Adapter adapter, IdCache idCache,
                                         AncestorCache ancestorCache) {
        this.adapter = adapter;
        this.idCache = idCache;
        this.ancestorCache = ancestorCache;
    }

    /**
     * After this the id cache is emptied, so later hasNext calls depend on what IdCache reports
     * once cleared.
     */
    public void clean() {
        log.info("Cleaning caches..");
        idCache.clear();
        ancestorCache.clear();
    }

    @Override
    public int getEstimatedSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized EnrichedPayload<Object> next() {
        if( !prepareNext() )
            throw new NoSuchElementException( "Iteration has no more elements." );

        EnrichedPayload<Object> result = next;
        // Clearing the buffer makes the following call poll a fresh id instead of returning this
        // payload again.
        next = null;
        return result;
    }

    @Override
    public synchronized boolean hasNext() {
        return prepareNext();
    }

    /**
     * One payload is buffered in next, so repeated hasNext calls consume no further id. It is
     * called only from the synchronized methods. Unreadable ids are skipped.
     */
    private boolean prepareNext() {
        if( next != null )
            return true;

        String id;
        do {
            if (!idCache.hasNext())
                return false;

            id = idCache.poll();
            // A null read leads the loop to poll again: with ids a then b, where a is missing, a
            // is logged and b becomes next.
            next = adapter.read(id);

            if( next == null ) {
                log.info( "Object with id={} not found in catalog. SKIPPED.", id );
            }
        } while( next == null );

        // id is the last polled id, so it always matches the payload now in next.
        next.setAncestors( ancestorCache.getAncestors( id ));
        next.setAttributes( idCache.getAttributes( id ));
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clean();
    }
    
    /**
     @throws UnsupportedOperationException
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException( "Removing last element is unsupported by this iterator." );
    }
}
