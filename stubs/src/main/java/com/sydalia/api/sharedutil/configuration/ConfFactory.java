package com.sydalia.api.sharedutil.configuration;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Replacement (stubs/) for the maker's configuration factory: reads an XML file into a Conf tree.
 */
public final class ConfFactory {

    private ConfFactory() {
    }

    public static Conf createXMLConf(String fileName) throws Exception {
        return new Conf(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getDocumentElement());
    }
}
