/*
 * Supplies the pipeline with source iterators that draw edit events from a blocking queue handed
 * over at construction, and delegates the actual iterator creation to an injected factory. The
 * initialize step does the authentication: when an authentication service is set, it authenticates
 * against the process context and interrupts processing if that fails. Without a service, the
 * check is skipped and only a log message is written. Identifiers of the produced payloads are
 * read by an EnrichedPayloadIdExtractor.
 */
package pl.edu.sybeto.yadda.process.node;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.process.aas.AuthenticationService;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.EnrichedPayloadSourceIteratorFactory;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.iterator.IIdExtractor;
import pl.edu.sybeto.yadda.process.iterator.ISourceIterator;
import pl.edu.sybeto.yadda.process.iterator.ISourceIteratorBuilder;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.process.model.EnrichedPayloadIdExtractor;
import pl.edu.sybeto.yadda.process.stats.error.fatality.InterruptProcessingException;
import pl.edu.sybeto.yadda.service2.editor.EditEvent;

/**
 * Builds source iterators over a queue of incoming edit events. On initialization authenticates the user
 * with the {@link AuthenticationService}, if one is provided.
 *
 *
 */
public class EditEventIteratorBuilder implements ISourceIteratorBuilder<EnrichedPayload<Object>>, IInitializableFinalizableNode
{
    /** Class logger. */
    protected final Logger log = LoggerFactory.getLogger(EditEventIteratorBuilder.class);


    /**
     * The same queue reference is passed on every build call, so all built iterators consume from
     * this one queue.
     */
    private final BlockingQueue<EditEvent> processInput;

    /**
     * Must be set before build is called, because build dereferences it without a null check.
     */
    private EnrichedPayloadSourceIteratorFactory sourceIteratorFactory;
    private AuthenticationService authenticationService;

    /**
     * Constructor
     * @param processInput  queue of incoming edit events
     */
    public EditEventIteratorBuilder(BlockingQueue<EditEvent> processInput){
        this.processInput=processInput;
    }


    @Override
    public void initialize(ProcessContext ctx) throws Exception {
        // authenticate user before any iterator is built
        if (authenticationService == null) {
            log.info("No authentication service provided. Authentication will be ommited.");
        } else {
            boolean authenticated = authenticationService.authenticate(ctx);

            if (!authenticated) {
                // A failed authentication raises InterruptProcessingException instead of returning
                // normally, so initialization does not complete.
                throw new InterruptProcessingException("User authentication failed.");
            }

            log.info("User authentication successfull.");
        }
    }

    public ISourceIterator<EnrichedPayload<Object>> build(ProcessContext ctx) throws Exception {
        // Each call delegates to the factory with the current context and the shared queue.
        return sourceIteratorFactory.createEditEventSourceIterator(ctx, processInput);
    }

    public IIdExtractor<EnrichedPayload<Object>> getIdExtractor() {
        // A new extractor instance is created on every call.
        return new EnrichedPayloadIdExtractor();
    }

    @Override
    public void finalize(ProcessContext ctx) throws Exception {
        // nothing here
    }

    public void setAuthenticationService(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    public void setSourceIteratorFactory(EnrichedPayloadSourceIteratorFactory sourceIteratorFactory) {
        this.sourceIteratorFactory = sourceIteratorFactory;
    }
}
