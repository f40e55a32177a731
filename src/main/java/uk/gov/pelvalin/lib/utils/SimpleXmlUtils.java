/*
 * Converts objects to and from XML with the Simple XML Persister. Each call builds a new
 * AnnotationStrategy serializer, and any failure is printed and then rethrown as an unchecked
 * RuntimeException.
 */
package uk.gov.pelvalin.lib.utils;

import java.io.StringReader;
import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

public class SimpleXmlUtils {
	public static <T> String toXML(T object) {
		StringWriter sw = new StringWriter();
		try {
			Strategy strategy = new AnnotationStrategy();
			Serializer serializer = new Persister(strategy);
			serializer.write(object, sw);
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping the exception lets callers skip checked exceptions. On a failure no partial
			// XML is returned.
			throw new RuntimeException(e);
		}
		return sw.toString();
	}

	public static <T> T fromXML(Class<T> klass, String object) {
		try {
			Strategy strategy = new AnnotationStrategy();
			Serializer serializer = new Persister(strategy);
			return serializer.read(klass, new StringReader(object));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fills the given instance from the XML instead of creating a new one, and returns that
	 * instance.
	 */
	public static <T> T fromXML(T object, String data) {
		try {
			Strategy strategy = new AnnotationStrategy();
			Serializer serializer = new Persister(strategy);
			return serializer.read(object, new StringReader(data));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
