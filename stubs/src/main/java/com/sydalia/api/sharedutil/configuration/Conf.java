package com.sydalia.api.sharedutil.configuration;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Replacement (stubs/) for the maker's configuration tree: one XML element, its tag name as header,
 * its own text as value and its child elements as child confs.
 */
public class Conf {

    private final Element element;

    Conf(Element element) {
        this.element = element;
    }

    public String getHeader() {
        return element.getTagName();
    }

    /**
     * The element's own text, without that of its children; "" when it has none.
     */
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString();
    }

    /**
     * The first child with that tag name; throws when there is none.
     */
    public Conf getConf(String name) throws PssInternalException {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getTagName())) {
                return new Conf((Element) n);
            }
        }
        throw new PssInternalException("No tag '" + name + "' under tag '" + getHeader() + "'");
    }

    public Iterator<Conf> getConfs() {
        List<Conf> children = new ArrayList<Conf>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                children.add(new Conf((Element) n));
            }
        }
        return children.iterator();
    }

    public void addConf(String name, String value) {
        Element child = element.getOwnerDocument().createElement(name);
        child.setTextContent(value);
        element.appendChild(child);
    }
}
