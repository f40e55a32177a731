package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Writes a list of strings as attributes of the current XML node, with each string as the
 * attribute name and "true" as its value; read always returns null.
 */
public class AvailabilityConverter implements Converter<List<String>> {

	@SuppressWarnings("unused")
	@Override
	public List<String> read(InputNode node) throws Exception {
		return null;
	}

	@SuppressWarnings("unused")
	@Override
	public void write(OutputNode node, List<String> value) throws Exception {
		// For example, the list [mon, tue] gives the attributes mon="true" tue="true".
		for (String tm : value) {
			node.setAttribute(tm, "true");
		}
	}

}
