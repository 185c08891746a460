/*
 * Loads one web.xml into a JDOM document without validating it or fetching external DTDs, then
 * adds, removes or verifies a fixed set of named filters and an agents servlet, according to the
 * action in ModifierOptions. Adding first removes every known entry so that repeated runs do not
 * duplicate them, then inserts new elements at positions that keep the web.xml element order. Each
 * insertion point is computed from the document's current content, so every insert sees the
 * positions shifted by the previous ones. Add, remove and remove-all write the result, either in
 * place with an optional numbered .bak copy or beside the original as name.ref; verify only throws
 * when an expected name is missing. The options path must point at the file before construction,
 * and doUpdate then edits the parsed document once.
 */
package com.sydalia.ifweb.install.WebDescModifier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class WebXmlProcessor {
	
	/**
	 * These names are written into filter-name and servlet-name elements and are also what removal
	 * and verification match on, so renaming one stops earlier installations from being found.
	 */
	private static final String PSS_AGENTS_SERVLET = "pssAgentsServlet";
	private static final String PSS_WS_STAT = "pssWSStat";
	
	private static final String PSS_FILTER = "pssFilter";
	private static final String INSTR_FILTER = "instrFilter";
	
	private static final String PSS_PROXY_FILTER = "pssProxyFilter";
	private static final String INSTR_PROXY_FILTER = "instrProxyFilter";

	private static final String PSS_REMOTE_FILTER = "pssRemoteFilter";
	private static final String INSTR_REMOTE_FILTER = "instrRemoteFilter";
	
	// Filter for WebLogic
	private static final String PSS_WL_STAT = "pssWLStat";
	
	private static final String SERVLET = "servlet";
	private static final String FILTER = "filter";
	
	/**
	 * Parsed once in the constructor and edited in place; new elements take the root's namespace
	 * so that they match the file's own elements.
	 */
	private Document document;
	private Namespace namespace;
	private ModifierOptions options;
	
	// Toplevel XML elements in Web Description document.
	private static final String[] WEB_XML_ELEMENTS = new String[] {
		"icon",
		"display-name",
	    "description",
	    "distributable",
	    "context-param",
	    "filter",
	    "filter-mapping",
	    "listener",
	    "servlet",
	    "servlet-mapping",
	    "session-config",
	    "mime-mapping",
	    "welcome-file-list",
	    "error-page",
	    "taglib",
	    "resource-env-ref",
	    "resource-ref",
	    "security-constraint",
	    "login-config",
	    "security-role",
	    "env-entry",
	    "ejb-ref",
	    "ejb-local-ref",
	};
	
	// Indexes of elements in WEB_XML_ELEMENTS
	// See findElementInsertionIndex for an explanation of before indexes.
	private static int BEFORE_FILTER = 5;
	/**
	 * Each value is the position of that element type itself in WEB_XML_ELEMENTS and is passed as
	 * the count of types allowed before it, e.g. 6 for filter-mapping covers icon through filter
	 * (entries 0 to 5).
	 */
	private static int BEFORE_FILTER_MAPPING = 6;
	private static int BEFORE_SERVLET = 8;
	private static int BEFORE_SERVLET_MAPPING = 9;
	
	public WebXmlProcessor(ModifierOptions options) throws JDOMException, IOException
	{
		this.options = options;
		File configfile = new File(options.getPath());
		// false turns DTD validation off; malformed XML still fails to parse.
		SAXBuilder builder = new SAXBuilder(false); // do not validate
		
		// Prevents resolving of external DTDs
		builder.setEntityResolver(
            new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
                {
                    // Every external entity, including a DOCTYPE's DTD, resolves to an empty
                    // input, so a file that references a remote DTD can be parsed offline.
                    return new InputSource(new ByteArrayInputStream(new byte[0]));
                }
            });
		
		builder.setErrorHandler(new ErrorHandler()
				{	
					public void warning(SAXParseException e) { ErrorDB.add("WARNING: ", e); }
					public void error(SAXParseException e) { ErrorDB.add("ERROR: ", e); }
					// Warnings and recoverable errors are only recorded and parsing continues; a
					// fatal error is rethrown, so builder.build fails with an exception.
					public void fatalError(SAXParseException e) throws SAXException { ErrorDB.add("FATAL: ", e); throw e; }
				});
		
		document = builder.build(configfile);
		namespace = document.getRootElement().getNamespace();
	}

	private Element createInitParam(String name, String value)
	{
		// The text nodes holding newlines and tabs provide the indentation, because output uses
		// JDOM's default raw format, which writes text exactly as it is stored.
		Element param = new Element("init-param", namespace);
		param.addContent("\n\t\t");
		
		Element child = new Element("param-name", namespace);
		child.setText(name);
		param.addContent(child);
		param.addContent("\n\t\t");
		
		child = new Element("param-value", namespace);
		child.setText(value);
		param.addContent(child);
		
		param.addContent("\n\t");
		
		return param;
	}
	
	/**
	 * Builds a filter with its name and class; init params are added only for the options that are
	 * non-null, in the order PssI3Root, PssInstanceID, PssClusterName.
	 */
	private Element createFilter(String name, String className)
	{
		Element filter = new Element(FILTER, namespace);
		
		filter.addContent("\n\t");
		Element child = new Element("filter-name", namespace);
		child.setText(name);
		filter.addContent(child);
		filter.addContent("\n\t");
		child = new Element("filter-class", namespace);
		child.setText(className);
		filter.addContent(child);

		// Insert init params
		if (options.getI3root() != null)
		{
			filter.addContent("\n\t");
			filter.addContent(createInitParam("PssI3Root", options.getI3root()));
		}
		
		if (options.getInstanceId() != null)
		{
			filter.addContent("\n\t");
			filter.addContent(createInitParam("PssInstanceID", options.getInstanceId()));
		}
		
		if (options.getClusterName() != null)
		{
			filter.addContent("\n\t");
			filter.addContent(createInitParam("PssClusterName", options.getClusterName()));
		}

		filter.addContent("\n");
		
		return filter;
	}
	
	private Element createFilterMapping(String name, String urlPattern)
	{
		Element filterMapping = new Element("filter-mapping", namespace);
		
		filterMapping.addContent("\n\t");
		Element child = new Element("filter-name", namespace);
		child.setText(name);
		filterMapping.addContent(child);
		filterMapping.addContent("\n\t");
		child = new Element("url-pattern", namespace);
		child.setText(urlPattern);
		filterMapping.addContent(child);
		filterMapping.addContent("\n");
		
		return filterMapping;
	}
	
	private Element createServlet(String name, String className)
	{
		Element servlet = new Element(SERVLET, namespace);
		
		servlet.addContent("\n\t");
		Element child = new Element("servlet-name", namespace);
		child.setText(name);
		servlet.addContent(child);
		servlet.addContent("\n\t");
		child = new Element("servlet-class", namespace);
		child.setText(className);
		servlet.addContent(child);
		servlet.addContent("\n");
		
		return servlet;
	}	
	
	private Element createServletMapping(String name, String urlPattern)
	{
		Element servletMapping = new Element("servlet-mapping", namespace);
		
		servletMapping.addContent("\n\t");
		Element child = new Element("servlet-name", namespace);
		child.setText(name);
		servletMapping.addContent(child);
		
		servletMapping.addContent("\n\t");
		child = new Element("url-pattern", namespace);
		child.setText(urlPattern);
		servletMapping.addContent(child);
		servletMapping.addContent("\n");
		
		return servletMapping;
	}
	
	/**
	 * Finds the begin or end index of an element in the document, according to its type and
	 * pre-defined anchor elements.
	 * WEB-INF/web.xml order:
	 * 
     * 1.Any icon element.
     * 2. Any display-name element.
     * 3. Any description element.
     * 4. Any distributable element.
     * 5. Any context-param element.
     * 6. Any filter element. (5)
     * 7. Any filter-mapping element. (6)
     * 8. Any listener element.
     * 9. Any servlet element. (8)
     * 10. Any servlet-mapping element. (9)
     * 11. Any session-config element.
     * 12. Any mime-mapping element.
     * 13. Any welcome-file-list element.
     * 14. Any error-page element.
     * 15. Any taglib element.
     * 16. Any resource-env-ref element.
     * 17. Any resource-ref element.
     * 18. Any security-constraint element.
     * 19. Any login-config element.
     * 20. Any security-role element.
     * 21. Any env-entry element.
     * 22. Any ejb-ref element.
     * 23. Any ejb-local-ref element.
	 * 
	 * The elementBefore anchor represents the element index (in WEB_XML_ELEMENT array) *before*
	 * the element we want to insert. I.e. we use it to locate the last element *after* (i.e. not before)
	 * which we can insert our new element of the given type.
	 */
	private int findElementInsertionIndex(String elementName, boolean isFirst, int beforeElementsCount) throws ModifierException
	{
		// The returned index is a position in the root's full content list, text nodes included,
		// not among its child elements.
		Element root = document.getRootElement();
		int index = 0;
		
		List filterMappings = root.getChildren(elementName, namespace);
		// If no element of this type exists, the loop searches backwards through the types allowed
		// before it and inserts after the last element of the nearest type found; e.g. for
		// filter-mapping with none present it checks filter, then context-param, and so on. If
		// none of those exist either, index stays 0 and the element goes at the very start of the
		// root.
		if (filterMappings.size() <= 0)
		{
			// No elements of the exact required type.
			// Look backwards in the possible insertion points and find the first available element.
			for (int i = beforeElementsCount-1; i >= 0; --i)
			{
				List elements = root.getChildren(WEB_XML_ELEMENTS[i], namespace);
				if (elements.size() > 0)
				{
					// Insert immediately after this element
					Element lastElement = (Element)elements.get(elements.size()-1);
					index = root.indexOf(lastElement) + 1;
					break;
				}
			}
		}
		else
		{
			int firstElementIndex = root.indexOf((Content)filterMappings.get(0));
			// With existing elements at content positions 7 and 11, isFirst gives 7 (before all of
			// them) and otherwise 12 (just after the last).
			index = isFirst ? firstElementIndex : root.indexOf((Content)filterMappings.get(filterMappings.size()-1)) + 1;
		}
		
		if (index < 0) // should never happen
			throw new ModifierException("Cannot find " + elementName + " insertion point");
		
		return index;
	}
	
	private void verifyFilterOrServlet(String elementText, String elementType) throws ModifierException
	{
		Element root = document.getRootElement();
		List children = root.getChildren(elementType, namespace);
		String elementTypeName = elementType + "-name";

		for (Iterator iterator = children.iterator(); iterator.hasNext();)
		{
			Element element = (Element) iterator.next();
			Element name = element.getChild(elementTypeName, namespace);

			if (name != null && name.getTextTrim().equals(elementText))
				return;
		}
		
		throw new ModifierException("VERIFICATION FAILED - Cannot find " + elementType + " with name: " + elementText);
	}
	
	/**
	 * Removes both the element and its "-mapping" element when their "<type>-name" matches, e.g.
	 * for "filter" it removes filter and filter-mapping entries carrying that filter-name.
	 */
	private void removeServletOrFilterElement(String elementText, String elementType)
	{
		Element root = document.getRootElement();
		String elementsToRemove[] = new String[] {elementType, elementType + "-mapping"};
		String elementTypeName = elementType + "-name";
		
		for (int i = 0; i < elementsToRemove.length; i++)
		{
			List children = root.getChildren(elementsToRemove[i], namespace);
			
			for (Iterator iterator = children.iterator(); iterator.hasNext();)
			{
				Element element = (Element) iterator.next();
				Element name = element.getChild(elementTypeName, namespace);
		
				// Removing through the iterator of the list returned by getChildren detaches the
				// element from the root; the whitespace text around it remains.
				if (name != null && name.getTextTrim().equals(elementText))
					iterator.remove();
			}
		}
	}	
	
	/**
	 * Removes every known filter and servlet variant, whatever the current options are.
	 */
	private void removeAll()
	{		
		String elements[] = {
				PSS_FILTER,
				PSS_PROXY_FILTER,
				PSS_REMOTE_FILTER,
				INSTR_FILTER,
				INSTR_PROXY_FILTER,
				INSTR_REMOTE_FILTER,				
				PSS_WS_STAT,
				PSS_AGENTS_SERVLET,
				PSS_WL_STAT};
		
		// Parallel to elements: entry i gives the element type of elements[i], six filters
		// followed by three servlets.
		String types[] = {
				FILTER,
				FILTER,
				FILTER,
				FILTER,
				FILTER,
				FILTER,
				SERVLET,
				SERVLET,
				SERVLET};
		
		for (int i = 0; i < types.length; i++)
		{
			removeServletOrFilterElement(elements[i], types[i]);
		}
	}
	
	/**
	 * addContent(int, Collection) inserts all three nodes in order, so the element sits between
	 * two newline text nodes.
	 */
	private List getElementCollForInsert(Element el) {
		List elColl = new ArrayList();
		elColl.add(new Text("\n"));
		elColl.add(el);
		elColl.add(new Text("\n"));
		
		return elColl;
	}
	
	private void addFilterWithMapping(Element filter, Element filterMapping, boolean isFirst) throws ModifierException
	{	
		Element root = document.getRootElement();
		
		// Add the mapping first, then locate the filter insertion point.
		// WEB-INF/web.xml requires that all <filter> elements come before <filter-mapping> elements.
		int filterIndex;
		// Each index is looked up after the previous insertion, so it reflects the shifted
		// positions. When the document has neither filters nor mappings, both lookups find the
		// same anchor element, and the filter, inserted second at that same index, ends up in
		// front of its mapping.
		int mappingIndex = findElementInsertionIndex("filter-mapping", isFirst, BEFORE_FILTER_MAPPING);
		root.addContent(mappingIndex, getElementCollForInsert(filterMapping));
		
		filterIndex = findElementInsertionIndex(FILTER, isFirst, BEFORE_FILTER);
		root.addContent(filterIndex, getElementCollForInsert(filter));
	}	
	
	private void insertServletMapping(Element servletMapping) throws ModifierException
	{
		Element root = document.getRootElement();
		
		// With isFirst set, every new mapping goes in front of all existing ones, so mappings
		// inserted one after another end up in reverse order in the file.
		int mappingIndex = findElementInsertionIndex("servlet-mapping", true, BEFORE_SERVLET_MAPPING);
		root.addContent(mappingIndex, getElementCollForInsert(servletMapping));
	}
	
	private void insertServlet(Element servlet) throws ModifierException
	{
		Element root = document.getRootElement();
		
		int servletIndex = findElementInsertionIndex(SERVLET, true, BEFORE_SERVLET);
		root.addContent(servletIndex, getElementCollForInsert(servlet));
	}
	
	private void addSSFilter() throws ModifierException 
	{
        String filterClass;
        String filterName;
		
		// Proxy is tested before remote, so when both are set the proxy variant is chosen.
		if (options.isProxy()) {
			filterClass = "com.sydalia.ifweb.Collection.Filters.proxyFilter.ProxyServerSideFilter";
			filterName = PSS_PROXY_FILTER;
		} else if (options.isRemote()) {
			filterClass = "com.sydalia.ifweb.Collection.Filters.proxyFilter.RemoteProxyServerSideFilter";
			filterName = PSS_REMOTE_FILTER;
		}else {
			filterClass = "com.sydalia.ifweb.Collection.Filters.pssFilter.I4WebJ2eeFilter";
			filterName = PSS_FILTER;
		}
		
		Element pssFilter = createFilter(filterName, filterClass);
		
        Element pssFilterMapping = createFilterMapping(filterName, "/*");
        
        // isFirst true puts this filter and its mapping ahead of any existing ones, so its mapping
        // comes first in the file.
        addFilterWithMapping(pssFilter, pssFilterMapping, true);
	}

	private void addDIFilter() throws ModifierException 
	{
            String filterClass;
            String filterName;
		if (options.isProxy()) {
			filterClass = "com.sydalia.ifweb.Collection.Filters.proxyFilter.ProxyInstrumentationFilter";
			filterName = INSTR_PROXY_FILTER;
		}
		else if(options.isRemote()){
			filterClass ="com.sydalia.ifweb.Collection.Filters.proxyFilter.RemoteProxyInstrumentationFilter";
			filterName = INSTR_REMOTE_FILTER;
			
		}else {
			filterClass = "com.sydalia.ifweb.instrumentation.filters.J2eeInstrFilter";
			filterName = INSTR_FILTER;
		}
		
		Element instrFilter = createFilter(filterName, filterClass);
		
        Element instrFilterMapping = createFilterMapping(filterName, "/*");
        
        // isFirst false puts this filter and its mapping after any existing ones.
        addFilterWithMapping(instrFilter, instrFilterMapping, false);
	}

	private void addWSAgentServlet() throws ModifierException 
	{
		// The servlet is inserted even when neither group of mappings below applies, so it may end
		// up with no mapping.
		Element statServlet = createServlet(PSS_AGENTS_SERVLET, "com.sydalia.ifweb.instrumentation.filters.I4WebServlet");
        insertServlet(statServlet);
        
        if (options.isDIFilter())
        {
        	// Only with the DI filter enabled does the servlet receive the *.djs extension mapping
        	// and the four instrumentation paths.
        	Element servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "*.djs");
        	insertServletMapping(servletMapping);
        	
            servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/start_www_instrument");
            insertServletMapping(servletMapping);
            servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/stop_www_instrument");
            insertServletMapping(servletMapping);
            servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/status_www_instrument");
            insertServletMapping(servletMapping);
            servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/www_instrument");
            insertServletMapping(servletMapping);
        }
        
        // Any filter type other than S_FILTER_TYPE_NONE adds these mappings, while addSSFilter
        // itself runs only for S_FILTER_TYPE.
        if (options.getSFilterType() != ModifierOptions.S_FILTER_TYPE_NONE)
        {
	        Element servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/i4web_start");
	        insertServletMapping(servletMapping);
	        servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/i4web_stop");
	        insertServletMapping(servletMapping);
	        servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/i4web_status");
	        insertServletMapping(servletMapping);
	        servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/i4web_statistics");
	        insertServletMapping(servletMapping);
		    servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "*i4web_client_data");
		    insertServletMapping(servletMapping);
		    servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/i4web_trace_on");
		    insertServletMapping(servletMapping);
		    servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/i4web_trace_off");
		    insertServletMapping(servletMapping);
		    servletMapping = createServletMapping(PSS_AGENTS_SERVLET, "/i4web_log");
		    insertServletMapping(servletMapping);
        }
	}
	
	private void output(PrintWriter out) throws IOException
	{
		// Only the line separator is changed; the raw format otherwise writes the document's text
		// nodes, including the indentation built above, unchanged.
		XMLOutputter fmt = new XMLOutputter();
	    Format format = fmt.getFormat();
	    format.setLineSeparator("\n");
	    fmt.setFormat(format);
	    fmt.output(document, out);
	}
	
	public static void renameFile(File srcFile) throws ModifierException
	{
		// Picks the first free backup name: web.xml.bak, then web.xml.bak1, web.xml.bak2 and so
		// on.
		File destFile = new File(srcFile.getParentFile(), srcFile.getName() + ".bak");

		int i = 1; // Numbered suffix used once the plain ".bak" name is taken
		while (destFile.exists())
		{
			destFile = new File(srcFile.getParentFile(), srcFile.getName() + ".bak" + i);
			i++;
		}
		
		// When the rename fails, creating and deleting the target as a probe separates the cases:
		// an IOException is reported as a permissions problem, and otherwise the source is
		// reported as locked.
		if (!srcFile.renameTo(destFile))
		{
			// Try creating the file first to see if we really have permissions.
			try {
				destFile.createNewFile();
				destFile.delete(); // Use this file only as a test file
			}
			catch (IOException e) {
				throw new ModifierException("Please check that you have sufficient privileges: cannot rename " + 
						srcFile + " to " + destFile);
			}
			
			throw new ModifierException("File is locked and cannot be modified: " + srcFile + "\n" +
					"Please stop the WebServer that is locking the file.");
		}
	}
	
	private void save() throws IOException, ModifierException
	{
		File outFile = new File(options.getPath());
		
		if (options.isOverwrite()) {
		
			// The backup rename moves the original away before a new file is created at the same
			// path.
			if (options.isBackup()) {
				renameFile(outFile);
			}
		}
		else {
			
			// Without overwrite the original is left untouched and the result is written next to
			// it, e.g. web.xml is written as web.xml.ref.
			outFile = new File(outFile.getParentFile(), outFile.getName() + ".ref");
		}
		
		PrintWriter writer;
		try {
			// The writer encodes as UTF-8 explicitly, independent of the platform default.
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8"));
		}
		catch (FileNotFoundException e) {
			throw new ModifierException("Cannot create file, please check available disk space and/or write permissions.");
		}
		
		try {
			output(writer);
		}
		finally {
			// Closing in finally releases the file handle even when output throws.
			writer.close();
		}
		// PrintWriter keeps write errors to itself until asked.
		if (writer.checkError()) {
			throw new ModifierException("Cannot write file, please check available disk space and/or write permissions.");
		}
	}
	
	public void doUpdate() throws ModifierException, IOException
	{
	    // Verify never writes the file; an unrecognised action does nothing.
	    switch(options.getAction())
	    {
	    case ModifierOptions.ACTION_ADD:
	    
            // Clearing every known entry first means a repeated add replaces entries instead of
            // duplicating them, and a switch between proxy, remote and plain modes drops the old
            // variant.
            removeAll();
            
            // Adding the server-side filter requires S_FILTER_TYPE. Removal below also uses it, but
            // verification accepts any type other than S_FILTER_TYPE_NONE.
            if (options.getSFilterType() == ModifierOptions.S_FILTER_TYPE) {
            	addSSFilter();
            }
            
            if (options.isDIFilter()) {
            	addDIFilter();
            }
            
            if (options.isWsAgentsServlet()) {
            	addWSAgentServlet();
            }
            
            save();
            break;
            
	    case ModifierOptions.ACTION_REMOVE:
	    	
            // Removal takes out all three variants of each filter, whatever the proxy and remote
            // flags are.
            if (options.getSFilterType() == ModifierOptions.S_FILTER_TYPE) {
            	removeServletOrFilterElement(PSS_FILTER, FILTER);
            	removeServletOrFilterElement(PSS_PROXY_FILTER, FILTER);
            	removeServletOrFilterElement(PSS_REMOTE_FILTER, FILTER);
            }
            
            if (options.isDIFilter())
            {
            	removeServletOrFilterElement(INSTR_FILTER, FILTER);
            	removeServletOrFilterElement(INSTR_PROXY_FILTER, FILTER);
            	removeServletOrFilterElement(INSTR_REMOTE_FILTER, FILTER);
            }
            
            if (options.isWsAgentsServlet()) {
            	removeServletOrFilterElement(PSS_AGENTS_SERVLET, SERVLET);
            }
            
            save();
            break;
            
	    case ModifierOptions.ACTION_VERIFY:
	        
            // Verification expects exactly the variant that the proxy and remote flags select,
            // proxy first, as add would have inserted it.
            if (options.getSFilterType() != ModifierOptions.S_FILTER_TYPE_NONE)
            {
            	if (options.isProxy()) {
            		verifyFilterOrServlet(PSS_PROXY_FILTER, FILTER);
            	}
            	else if (options.isRemote()) {
            		verifyFilterOrServlet(PSS_REMOTE_FILTER, FILTER);
            	}
            	else {
            		verifyFilterOrServlet(PSS_FILTER, FILTER);
            	}
            }
            
            if (options.isDIFilter())
            {
            	if (options.isProxy())
            		verifyFilterOrServlet(INSTR_PROXY_FILTER, FILTER);
            	else if(options.isRemote())
                	verifyFilterOrServlet(INSTR_REMOTE_FILTER, FILTER);
            	else
            		verifyFilterOrServlet(INSTR_FILTER, FILTER);
            }
            
            if (options.isWsAgentsServlet())
            	verifyFilterOrServlet(PSS_AGENTS_SERVLET, SERVLET);
	    	
            break;

	    case ModifierOptions.ACTION_REMOVE_ALL:
	    	
        	removeAll();
        	save();
	    	break;
	    default:
	    	break;
	    }
	}
	
    // TESTING
    public static void main(String args[]) throws JDOMException, IOException, ModifierException
    {
        // Runs doUpdate on one hard-coded web.xml path, with the DI filter and agents servlet
        // enabled and the action set to the numeric value 0.
        ModifierOptions options = new ModifierOptions();
        options.setPath("c:\\Program Files\\Apache Group\\apache-tomcat-5.5.20\\webapps\\balancer\\WEB-INF\\web.xml");
        options.setDIFilter(true);
        options.setWsAgentsServlet(true);
        options.setAction(0);
        WebXmlProcessor updater = new WebXmlProcessor(options);

        updater.doUpdate();
    }
}
