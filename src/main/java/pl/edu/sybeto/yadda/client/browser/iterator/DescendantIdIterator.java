package pl.edu.sybeto.yadda.client.browser.iterator;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.NoSuchElementException;

import pl.edu.sybeto.yadda.service2.browse.BrowseException;
import pl.edu.sybeto.yadda.service2.browse.facade.IBrowserFacade;

/**
 * Iterates over the ids of every descendant of an element (children, their children and so on),
 * depth-first: each id is followed by all of its own descendants before its next sibling. The
 * element itself is not returned. Children of an id are asked from the browser when that id is
 * returned.
 */
public class DescendantIdIterator {

    private final IBrowserFacade browserFacade;

    /** Ids still to return; the top is the next one. */
    private final Deque<String> pending = new ArrayDeque<String>();

    public DescendantIdIterator(IBrowserFacade browserFacade, String id) throws BrowseException {
        this.browserFacade = browserFacade;
        pushChildren(id);
    }

    public boolean hasNext() {
        return !pending.isEmpty();
    }

    /**
     * @return id of the next descendant
     * @throws BrowseException when the children of the returned id cannot be read
     */
    public String next() throws BrowseException {
        if (pending.isEmpty()) {
            throw new NoSuchElementException();
        }
        String id = pending.pop();
        pushChildren(id);
        return id;
    }

    private void pushChildren(String id) throws BrowseException {
        List<String> children = browserFacade.getChildren(id);
        if (children != null) {
            // pushed in reverse, so the first child is returned first
            for (int i = children.size() - 1; i >= 0; i--) {
                pending.push(children.get(i));
            }
        }
    }
}
