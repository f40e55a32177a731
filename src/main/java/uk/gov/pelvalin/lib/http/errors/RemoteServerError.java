/*
 * Exception holding one or more messages from the remote server; the single-message constructor
 * wraps its message in a new list.
 */
package uk.gov.pelvalin.lib.http.errors;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.lib.utils.Strings;

/**
 * An error carrying one or more messages reported by the remote server.
 */
public class RemoteServerError extends Exception {
    private static final long serialVersionUID = 6682153116755327593L;
    private List<String> messages;

    public RemoteServerError(String message) {
        super(message);
        messages = new ArrayList<String>();
        messages.add(message);
    }

    /**
     * Keeps the given list itself, not a copy. The exception message is the list joined with
     * newlines.
     */
    public RemoteServerError(List<String> messages) {
        super(Strings.concatenate(messages, "\n"));
        this.messages = messages;
    }

    public List<String>  getMessages() {
        return messages;
    }
}
