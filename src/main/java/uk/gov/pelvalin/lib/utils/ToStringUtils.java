/*
 * Renders any object into a StringBuffer by passing it down a fixed chain of converters.
 */
package uk.gov.pelvalin.lib.utils;

/**
 * Renders objects through the chain of {@link ToStringConverter}s: null first, then known
 * objects, and anything else by its own toString().
 */
class ToStringUtils {

    /**
     * The last link, which accepts every object.
     */
    private static class PlainConverter extends ToStringConverter {

        PlainConverter() {
            // No next link, since isHandler accepts every object and nothing can be passed on.
            super(null);
        }

        @Override
        protected boolean isHandler(Object object) {
            return true;
        }

        @Override
        protected StringBuffer toString(Object object, StringBuffer buf) {
            buf.append(object.toString());
            return buf;
        }
    }

    /**
     * The order matters: the null link runs first, so PlainConverter, which calls toString() on
     * its argument, never sees null.
     */
    private static final ToStringConverter CONVERTER =
            new NullConverter(new KnownObjectConverter(new PlainConverter()));

    static StringBuffer toString(Object object, StringBuffer buf) {
        return CONVERTER.handle(object, buf);
    }

    /**
     * The class name without its package, for example "ArrayList".
     */
    static String stripPackageName(Class<?> klass) {
        String name = klass.getName();
        // lastIndexOf returns -1 for a class with no package, which keeps the whole name; a nested
        // class keeps its $ part, so Map.Entry gives "Map$Entry".
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
