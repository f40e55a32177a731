package uk.gov.pelvalin.lib.utils;

/**
 * This is a {@link ToStringConverter} that can safely convert null
 */
class NullConverter extends ToStringConverter {

    public NullConverter(ToStringConverter successor) {
        super(successor);
    }

    /**
     * Handles only null and renders it as "(null)" without touching the object.
     */
    @Override
    protected boolean isHandler(Object object) {
        return object == null;
    }

    @Override
    protected StringBuffer toString(Object object, StringBuffer buf) {
        buf.append("(null)");
        return buf;
    }
}
