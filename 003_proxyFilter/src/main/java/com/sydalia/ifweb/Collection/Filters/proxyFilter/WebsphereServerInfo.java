/*
 * Works out which WebSphere cell, node and server this JVM runs in, derives a JVM identifier and
 * the web context root, and finds the HTTP and HTTPS ports the server listens on. The constructor
 * tries three port sources in order and stops at the first that fills the ports field: the cell's
 * plugin-cfg.xml, then the node's serverindex.xml, then the WebSphere config service. The two XML
 * files are read through one SAX helper with inner handler classes, which read the outer
 * instance's node name, server name and logger and collect Port objects into lists. The ports
 * getter returns null when no source yields a port.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.runtime.ServerName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.servlet.FilterConfig;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WebsphereServerInfo extends WebServerInfo
{

    /**
     * Stays null until one of the three sources yields ports, and the constructor uses null as its
     * signal to try the next source.
     */
    private WebServerInfo.Port[] ports;
    private String jvmID;
    private String serverName;
    private String nodeName;
    private String cellName;
    private String contextRoot;
    private SimpleLogger log;

    public WebsphereServerInfo(FilterConfig filterConfig, SimpleLogger sl) throws Exception
    {
        super(filterConfig, sl);
        log = sl;
        // the full server name has the form cell\node\server
        String[] fields = ServerName.getFullName().split("\\\\");
        cellName = fields[0];
        nodeName = fields[1];
        serverName = fields[2];

        String root = System.getProperty("was.repository.root");
        if (root == null)
        {
            root = System.getProperty("user.install.root") + "/config";
        }

        log.info("Cell name: " + cellName + ", node name: " + nodeName + ", server name: "
                        + serverName + ", was.repository.root: " + root);

        // For the example above this gives "nodeB_server1", the same form PluginCfgHandler matches
        // against a Server element's Name.
        jvmID = nodeName + "_" + serverName;

        // retrieve the context root
        contextRoot = getContextRootFromServletContext(filterConfig);

        // Must run after the cell, node and server names are set, because the file path and the
        // handler's match key are built from them.
        tryPluginCfgLoad(root);

        // if we didn't arrive at the list of ports yet, check again in the server index file.
        if (ports != null)
        {
            return;
        }

        tryServerIndexLoad(root);

        // if we didn't arrive at the list of ports yet, use the config service (the long way)
        if (ports == null)
        {

            /*
             * to get to which port we are listening, without the use of javax.mbean.*
             */
            Session session = new Session();
            ObjectName[] appServers;
            ObjectName[] httpTransports;
            ConfigService cfgService = ConfigServiceFactory.getConfigService();

            try
            {

                // step 1: get the Application Server that matches the server name obtained
                // earlier
                String query = "Node=" + nodeName + ":Server=" + serverName;
                // The query is a containment path such as "Node=nodeB:Server=server1". Only the
                // first resolved object is used below, and an empty result makes the index throw
                // into the catch.
                appServers = cfgService.resolve(null, query);

                // step2: get the HTTP transports from the list of Websphere servers obtained
                // earlier
                ObjectName pattern = ConfigServiceHelper.createObjectName(null, "HTTPTransport");

                httpTransports = cfgService.queryConfigObjects(session, appServers[0], pattern,
                                null);
                ports = new WebServerInfo.Port[httpTransports.length];

                for (int i = 0; i < httpTransports.length; i++)
                {
                    AttributeList address = (AttributeList) cfgService.getAttribute(session,
                                    httpTransports[i], "address");
                    // The port number sits inside the nested "address" attribute list. The SSL
                    // flag is read directly, and Boolean.valueOf treats any text other than "true"
                    // (in any case) as non-secure.
                    Object port = ConfigServiceHelper.getAttributeValue(address, "port");
                    Object isSSL = cfgService.getAttribute(session, httpTransports[i],
                                    "sslEnabled");
                    System.out.println("Port is " + port + ". Is secure = " + isSSL);
                    ports[i] = new WebServerInfo.Port(port.toString(), Boolean.valueOf(isSSL
                                    .toString()));
                }
            }
            catch (Exception e)
            {
                // The failure is logged and construction still completes, so the session below is
                // still discarded.
                log.error(e.getMessage(), e);
            }

            /*
             * Clean up and discard the session
             */
            cfgService.discard(session);
        }
    }

    private void tryServerIndexLoad(String root) {
        // The file sits under the repository root at cells/<cell>/nodes/<node>/serverindex.xml.
        File f = new File(root, "cells/" + cellName + "/nodes/" + nodeName + "/serverindex.xml");
        if (!f.exists()) {
            log.info("tryPluginCfgLoad: serverindex.xml not found.");
            return;
        }
        ServerIndexHandler serverIndexHandler = new ServerIndexHandler();
        parseXML(f.getAbsolutePath(), serverIndexHandler);
        // Ports are assigned only when at least one was found, so an empty result leaves ports
        // null for the config-service fallback.
        if (serverIndexHandler.portList.size() > 0) {
            ports = (WebServerInfo.Port[]) serverIndexHandler.portList.toArray(new WebServerInfo.Port[0]);
        }
    }
    
    /**
     * Collects ports from serverindex.xml. It tracks whether parsing is inside the serverEntries
     * element for this server, remembers the most recent endPointName, and turns a later element
     * that has a port but no endPointName into a Port. Only WC_defaulthost (plain) and
     * WC_defaulthost_secure (secure) are kept.
     */
    private class ServerIndexHandler extends DefaultHandler {

        private boolean insideServer = false;
        private String lastEndPointName = null;
        ArrayList portList = new ArrayList();

        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            if (insideServer) {
                String endPointName = attributes.getValue("endPointName");
                // An element carrying endPointName only records the name; its own port attribute
                // is not read here.
                if (endPointName != null) {
                    lastEndPointName = endPointName;
                } else if (lastEndPointName != null) {
                    String port = attributes.getValue("port");
                    if (port != null) {
                        if (lastEndPointName.equals("WC_defaulthost")) {
                            portList.add(new WebServerInfo.Port(port, false));
                            log.info("found http port: " + port);
                        }
                        else if (lastEndPointName.equals("WC_defaulthost_secure")) {
                            portList.add(new WebServerInfo.Port(port, true));
                            log.info("found https port: " + port);
                        }
                    }
                }

            } else if (qName.equals("serverEntries")) {
                String currServer = attributes.getValue("serverName");
                // A missing serverName attribute gives false, because equals(null) is false.
                insideServer = serverName.equals(currServer);
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (qName.equals("serverEntries")) {
                insideServer = false;
            }
        }
    }
        
    /**
     * Collects ports from plugin-cfg.xml. Inside the Server element named node_server, every
     * descendant element that has both Port and Protocol attributes is checked, and the protocol
     * must be exactly "http" or "https", compared case-sensitively.
     */
    private class PluginCfgHandler extends DefaultHandler {

        private boolean insideServer = false;
        private String pluginServer = null;
        ArrayList portList = new ArrayList();

        public PluginCfgHandler()
        {
            pluginServer = nodeName + "_" + serverName;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            if (insideServer) {
                String port = attributes.getValue("Port");
                String protocol = attributes.getValue("Protocol");
                if (port != null && protocol != null) {
                    if (protocol.equals("http")) {
                        portList.add(new WebServerInfo.Port(port, false));
                        log.info("found http port: " + port);
                    }
                    else if (protocol.equals("https")) {
                        portList.add(new WebServerInfo.Port(port, true));
                        log.info("found https port: " + port);
                    }
                }
            } else if (qName.equals("Server")) {
                String currServer = attributes.getValue("Name");
                insideServer = pluginServer.equals(currServer);
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (qName.equals("Server")) {
                insideServer = false;
            }
        }
    }

    private void tryPluginCfgLoad(String root) {
        // This file is expected directly in the cells directory, not under a specific cell.
        File f = new File(root, "cells/plugin-cfg.xml");
        if (!f.exists()) {
            log.info("tryPluginCfgLoad: plugin-cfg.xml not found.");
            return;
        }
        PluginCfgHandler pluginCfgHandler = new PluginCfgHandler();
        parseXML(f.getAbsolutePath(), pluginCfgHandler);
        // As with serverindex.xml, an empty list leaves ports null so the next source is tried.
        if (pluginCfgHandler.portList.size() > 0) {
            ports = (WebServerInfo.Port[]) pluginCfgHandler.portList.toArray(new WebServerInfo.Port[0]);
        }
    }


    /**
     * Parses the file with a non-validating SAX parser, with external entities and external DTD
     * loading turned off when the parser supports those features. Parse, configuration and I/O
     * errors are printed and swallowed, so the handler keeps whatever it collected before the
     * error.
     */
    private void parseXML(String confFileName, DefaultHandler handler) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            try {
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception e) {
                // parser does not support these features; parse with its defaults
            }
            SAXParser sp = spf.newSAXParser();
            sp.parse(confFileName, handler);
            
        } catch (SAXException se) {
            se.printStackTrace();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    public String getJvmId()
    {
        return jvmID;
    }

    public WebServerInfo.Port[] getListeningPorts()
    {
        // Returns the field itself, which is null when no source produced ports.
        return ports;
    }

    public String getContextRoot()
    {
        return contextRoot;
    }

    /**
     * Get the type of the server
     * 
     * @return "Websphere"
     */
    public String getServerType()
    {
        return "Websphere";
    }

}
