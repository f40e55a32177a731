/*
 * Turns a categories XML document into a tree of InsideReportCategory objects. The static
 * parse(String) and parseResponse both build a DOM with entity expansion off and doctype
 * declarations refused where the parser supports it, then pass a root named categories to
 * parse(Element). That method walks the tree depth first through recursiveParseCategory,
 * collecting ids and pending ref attributes, and links the refs only once the whole tree is read.
 * parse(String) returns null on failure, while parseResponse throws and also stores the response
 * and the tree in App.getData().
 */
package uk.gov.pelvalin.hfa.service;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.vo.InsideReportCategory;
import uk.gov.pelvalin.hfa.vo.RemoteServerErrors;
import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.RemoteServerError;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class InsideReportCategoriesParser implements Parser<InsideReportCategory> {
    /**
     * Returns null, without logging, when the XML cannot be parsed or its root element is not
     * named categories.
     */
    public static InsideReportCategory parse(String xml) {
        InsideReportCategory category = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // refuse doctype declarations (external entities) where the parser supports it
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        dbf.setExpandEntityReferences(false);
        Document doc;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xml));
            doc = db.parse(inputSource);
        } catch (Exception e) {
            return category;
        }
        Element root = doc.getDocumentElement();
        if (root != null) {
            if ("categories".equals(root.getNodeName())) {
                category = parse(root);
            }
        }
        return category;
    }

    /**
     * Because refs are linked only after the whole tree is built, a category may refer to one that
     * comes later. For example, in <categories><category name="B" ref="a"/><category id="a"
     * name="A"/></categories> the root gets two children and B's ref category becomes A. If two
     * elements share an id, the later one wins because put overwrites. A ref to an unknown id is
     * logged, and the category's ref is still set, to null.
     */
    public static InsideReportCategory parse(Element el) {
        Map<String, InsideReportCategory> idToCategoryMap = new HashMap<>();
        Map<InsideReportCategory, String> unresolvedRefsMap = new HashMap<>();
        InsideReportCategory result = recursiveParseCategory(el, idToCategoryMap, unresolvedRefsMap);

        // sort out the references
        for (Map.Entry<InsideReportCategory, String> entry : unresolvedRefsMap.entrySet()) {
            InsideReportCategory refd = idToCategoryMap.get(entry.getValue());
            if (refd == null) {
                BaseApp.logError("Error: category " + entry.getKey().getName() + " references unknown category");
            }
            entry.getKey().setRefCategory(refd);
        }

        // it's the top level category
        result.setTopLevel(true);

        return result;
    }

    /**
     * Builds one category from its element's attributes, registers its id and any ref in the
     * shared maps, and recurses only into direct child nodes named category; text and other nodes
     * are skipped. If there are no such children, the children list is left unset rather than set
     * to an empty list.
     */
    private static InsideReportCategory recursiveParseCategory(Element el, Map<String, InsideReportCategory> idToCategoryMap, Map<InsideReportCategory, String> unresolvedRefsMap) {
        InsideReportCategory cat = new InsideReportCategory();
        // set the category id
        cat.setCategoryId(attributeOrNull(el, "id"));
        if (cat.getCategoryId() != null) {
            idToCategoryMap.put(cat.getCategoryId(), cat);
        }

        // set the other attributes
        cat.setName(attributeOrNull(el, "name"));
        cat.setMessage(attributeOrNull(el, "message"));

        // add the ref for resolution later
        String ref = attributeOrNull(el, "ref");
        if (ref != null) {
            unresolvedRefsMap.put(cat, ref);
        }

        // Each flag is true only for the exact value yes; any other value, or a missing attribute,
        // gives false.
        cat.setTopLevel("yes".equals(attributeOrNull(el, "toplevel")));
        cat.setOther("yes".equals(attributeOrNull(el, "other")));

        if (el.getChildNodes() != null) {
            List<InsideReportCategory> children = new ArrayList<>();
            for (int i = 0; i < el.getChildNodes().getLength(); i++) {
                if ("category".equals(el.getChildNodes().item(i).getNodeName())) {
                    InsideReportCategory child = recursiveParseCategory((Element) el.getChildNodes().item(i), idToCategoryMap, unresolvedRefsMap);
                    children.add(child);
                }
            }

            // set the children if there are any
            if (children.size() != 0) {
                cat.setChildren(children);
            }
        }

        return cat;
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so a missing value and an
     * empty value both come back as null.
     */
    private static String attributeOrNull(Element el, String attributeName) {
        String value = el.getAttribute(attributeName);
        if (value != null) {
            if (value.length() == 0) {
                value = null;
            }
        }
        return value;
    }

    /**
     * Unlike parse(String), every failure throws. An unreadable document, or a categories tree
     * that fails to build or store, gives UnexpectedResponseError. An errors root gives
     * RemoteServerError with the server's messages, and any other root ends in
     * UnexpectedResponseError.
     */
    @Override
    public InsideReportCategory parseResponse(String response) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // refuse doctype declarations (external entities) where the parser supports it
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        dbf.setExpandEntityReferences(false);
        Document doc;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(response));
            doc = db.parse(inputSource);
        } catch (Exception e) {
            BaseApp.logError("Failed to parse inside report types: " + e.getLocalizedMessage());
            throw new UnexpectedResponseError();
        }

        Element root = doc.getDocumentElement();
        if (root != null) {
            if ("categories".equals(root.getNodeName())) {
                try {
                    // parse the root category
                    InsideReportCategory rootCategory = parse(root);
                    // save the whole category tree - handy for lookups later
                    App.getData().setInsideReportRootCategory(response, rootCategory);
                    // return the root of the tree
                    return rootCategory;
                } catch (Exception e) {
                    throw new UnexpectedResponseError();
                }
            } else if ("errors".equals(root.getNodeName())) {
                RemoteServerErrors errors;
                try {
                    errors = new Persister().read(RemoteServerErrors.class, response);
                } catch (Exception e) {
                    throw new UnexpectedResponseError();
                }
                // A null errors object falls through to the final UnexpectedResponseError.
                if (errors != null) {
                    throw new RemoteServerError(errors.getMessages());
                }
            }
        }

        throw new UnexpectedResponseError();
    }

}
