package uk.gov.pelvalin.lib.utils;

/**
 * This is an abstract class that turns objects into a String.
 *
 * Subclasses need to implement methods that can handle a particular object
 */
abstract class ToStringConverter {
    /**
     * The last converter in a chain must accept every object. When no converter handles one,
     * handle() reaches a null successor and throws NullPointerException, since assertions are
     * normally disabled.
     */
    private final ToStringConverter successor;

    protected ToStringConverter(ToStringConverter successor) {
        this.successor = successor;
    }

    /**
     * First tests whether this handles the object being appended, and delegates
     * to its successor otherwise.
     *
     * @param object being dealt with.
     * @return StringBuffer handled by this object
     */
    protected final StringBuffer handle(Object object, StringBuffer buf) {
        StringBuffer stringBuilder;

        if (isHandler(object)) {
            stringBuilder = toString(object, buf);
        } else {
            assert(successor != null);

            stringBuilder = successor.handle(object, buf);
        }

        return stringBuilder;
    }

    /**
     * A boolean test called by {@code handle} to determine whether the object being dealt with
     * can be handled here.
     *
     * @param object to be converted to a string
     * @return <code>true</code> if this can handle the object.
     */
    protected abstract boolean isHandler(Object object);


    /**
     * Writes "(" name separator values ")", for example "(Name=...)". The name and value hooks add
     * nothing here, so a subclass overriding neither writes "(=)".
     */
    protected StringBuffer toString(Object object, StringBuffer buf) {
        buf.append('(');

        appendName(object, buf);
        buf.append(getSeparator());
        appendValues(object, buf);

        buf.append(')');
        return buf;
    }

    /**
     * Override to put a different character between the name and the values.
     */
    protected char getSeparator() {
        return '=';
    }

    protected void appendName(Object object, StringBuffer buf) {
    }

    protected void appendValues(Object object, StringBuffer buf) {
    }
}
