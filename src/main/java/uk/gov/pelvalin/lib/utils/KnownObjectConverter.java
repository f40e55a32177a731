/*
 * One link in the ToStringConverter chain. It claims character sequences and collections, puts
 * quotes around text, and writes collections as their type name followed by a size and their
 * elements.
 */
package uk.gov.pelvalin.lib.utils;

import java.util.Collection;

/**
 * This is a {@link ToStringConverter} that has knowledge of common objects
 */
class KnownObjectConverter extends ToStringConverter {

    protected KnownObjectConverter(ToStringConverter successor) {
        super(successor);
    }

    @Override
    protected boolean isHandler(Object object) {
        return object instanceof CharSequence || object instanceof Collection;
    }

    @Override
    protected StringBuffer toString(Object object, StringBuffer buf) {
        if (object instanceof CharSequence) {
            // Text is written bare in quotes, with no name or brackets. For example, abc becomes
            // "abc".
            buf.append("\"" + object.toString() + "\"");
        } else {
            buf = super.toString(object, buf);
        }
        return buf;
    }

    @Override
    protected void appendName(Object object, StringBuffer buf) {
        String name = ToStringUtils.stripPackageName(object.getClass());
        buf.append(name);
    }

    @Override
    protected void appendValues(Object object, StringBuffer buf) {
        if(object instanceof Collection) {
            Collection<?> coll = (Collection<?>)object;
            // For example, a two-element collection gives size:2 {x, y}, with each element written
            // by ToStringUtils.toString. An empty one gives size:0 {}.
            buf.append("size:"+coll.size()+" {");
            int cnt = 0;
            for (Object obj : coll) {
                ToStringUtils.toString(obj, buf);
                // Counting against size() leaves out the comma after the last element.
                if (cnt != (coll.size()-1)) {
                    buf.append(", ");
                }
                cnt++;
            }
            buf.append("}");
        }
        super.appendValues(object, buf);
    }
}
