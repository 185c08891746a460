/*
 * Builds two client-side script fragments from template files in a configuration directory and
 * attaches them to served pages or DOM documents. The constructor finds that directory from a JVM
 * system property and turns on debug output if a marker file is present. It then loads an ini file
 * holding the agent location and an optional key list, reads and patches the two templates, and
 * derives servlet, frame and page variants of each. isReady turns true only after every one of
 * these steps succeeds. Failures are appended to a log file in the same directory. Callers fetch
 * variants with getScriptStr, test pages with isValid, and wrap raw page bytes with
 * insertScriptIntoPage.
 */
package com.sydalia.ifweb.Collection.ps;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ScriptGenerator {
    
    /**
     * Name of the marker file that setDebugMode looks for in the configuration directory.
     */
    private static final String DEBUG_MARK_FILE_NAME = "debug.stat";
    
    /**
     * Static, so when one instance's constructor sets it, verbose output is on for every instance
     * in the JVM.
     */
    public static boolean debug = false;
    
    static String preciseName = "veritas_i4t";
    
    private String path           = null;
    private String iniFileName    = "pss.ini";
    private File   iniFileHandler = null;
    
    private String logFileName    = "ScriptGenerator.log";
    private File   logFileHandler = null;
    
    private String tplFileName1 = "ClientS1.tpl";
    private String tplFileName2 = "ClientS2.tpl";
    
    /**
     * Patched template text. script1 has its placeholder replaced with variable declarations;
     * script2 is the second template as read.
     */
    private String script1 = null;
    private String script2 = null;
    
    /**
     * Byte forms of script1 and script2, encoded with the platform default charset, which
     * insertScriptIntoPage copies around a page.
     */
    private byte[] script1Bytes = null;
    private byte[] script2Bytes = null;
    
    /**
     * Derived variants returned by getScriptStr. The servlet forms keep every non-blank line. The
     * frame and page forms also drop the first and last lines.
     */
    private String scriptServlet1  = null;
    private String scriptServlet2  = null;
    private String scriptFrame1    = null;
    private String scriptFrame2    = null;
    private String scriptPage1     = null;
    private String scriptPage2     = null;
    
    //types
    public static final int SS_1 = 0;
    public static final int SS_2 = 1;
    public static final int SF_1 = 2;
    public static final int SF_2 = 3;
    public static final int SP_1 = 4;
    public static final int SP_2 = 5;
    
    /**
     * Set only by the last step of the constructor, so a failure at any earlier step leaves it
     * false for the life of the instance.
     */
    private boolean scriptReady      = false;
    private Properties iniProperty   = null;
    private String agentLocation     = null;
    
    //Vector of strings for validating page
    private Vector vecKey = null;
    private String i3ConfigPath = null;

	static {
		System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: ScriptGenerator static block");
	}
    
    /**
     * Loads the ini file as Properties. AgentLocation is required and Key is optional. Each
     * failure (missing, unreadable or unloadable file, or no AgentLocation) is logged, and the
     * method returns false.
     */
    private boolean readIniFile(){
        
        iniProperty   = new Properties();
        FileInputStream fis = null;
        
        System.out.println("path: " + path);
        iniFileHandler  = new java.io.File(path, iniFileName);
        
        System.out.println("iniFileHandler: " + iniFileHandler);
        
        if (!iniFileHandler.exists())return writeMsg("ini file not found");
        if (!iniFileHandler.canRead())return writeMsg("can not read file");
        
        if (iniProperty != null) {
            try {
                fis = new FileInputStream(iniFileHandler);
                iniProperty.load(fis);
                fis.close();
            }
            catch(IOException ioe) {
                if (fis !=null){
                    try{ fis.close(); }
                    catch(IOException ioe1){}
                }
                fis= null;
                return writeMsg("can not load ini file");
            }
            
            agentLocation = iniProperty.getProperty("AgentLocation");
            String keyString = iniProperty.getProperty("Key");
            
            // An AgentLocation that is present but empty passes this check; readTemplateScript
            // then keeps the empty literal.
            if (agentLocation==null) return writeMsg("AgentLocation filed not found");
            
            // Without a Key entry vecKey stays null, so isValid accepts every string.
            if (keyString != null){
                setVector(keyString);
            }
        }
        return true;
    }
    
    /**
     * Splits on ';'. StringTokenizer skips empty tokens, so "a;;b" yields two keys and an empty
     * string yields an empty vector.
     */
    private void setVector(String str){
        vecKey = new Vector();
        StringTokenizer st = new StringTokenizer(str,";");
        
        while (st.hasMoreTokens()){
            String token = st.nextToken();
            vecKey.addElement(token);
        }
    }
    
    /**
     * False until the generator is ready. With no keys it is true. Otherwise it is true when str
     * contains any key as a case-sensitive substring: keys "ab;cd" accept "xcdx" and reject
     * "xCDx".
     */
    public boolean isValid(String str){
        
        if (!isReady())return false;
        
        if (vecKey == null)return true;
        if (vecKey.size() ==0) return true;
        
        for(int i =0;i<vecKey.size();i++){
            String element = (String) vecKey.elementAt(i);
            
            if (str.indexOf(element) != -1){
                return true;
            }
        }
        
        return false;
    }
    
    private boolean readTemplateScript(){
        String scTmp1 = fileToString(path+java.io.File.separator+tplFileName1);
        String scTmp2 = fileToString(path+java.io.File.separator+tplFileName2);
        
        if (scTmp1.equalsIgnoreCase("")) return writeMsg("tpl files not found");
        if (scTmp2.equalsIgnoreCase("")) return writeMsg("tpl files not found");

		//replace the @@var@@ label with the isFrameSet and AgentLocation declarations
        int val = scTmp1.indexOf("@@var@@");
		if(val == -1) return writeMsg("@@var@@ label not found in Client1.tpl");
        // Splices the declarations in place of the label, so "a@@var@@b" becomes "a" +
        // declarations + "b".
        scTmp1 = scTmp1.substring(0,val) + "var isFrameSet = \"false\";var AgentLocation = \"\";" + scTmp1.substring(val + "@@var@@".length(),scTmp1.length()) ;

        //set Agent Location
		val = scTmp1.indexOf("var AgentLocation = \"\";");
		if(val == -1) return writeMsg("AgentLocation variable not found in Client1.tpl");
		
		// agentLocation is non-null here because readIniFile succeeded. A value such as "agent1"
		// turns the empty literal into var AgentLocation = "agent1";.
		if (!agentLocation.equalsIgnoreCase("")){
			scTmp1 = scTmp1.substring(0,val) + "var AgentLocation = \"" + agentLocation +"\";" + scTmp1.substring(val + "var AgentLocation = \"\";".length(),scTmp1.length()) ;
		}
        
        script1 = scTmp1;
        script2 = scTmp2;
        
        // Convert the first script to an array of bytes
        script1Bytes = script1.getBytes();
        
        // Convert the second script to an array of bytes
        script2Bytes = script2.getBytes();
        
        // Dumps each script as hex bytes and as text, only when the debug marker was found.
        if (debug) {
            System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: first script bytes: " + byteArrayToStr(script1Bytes));
            System.out.println("script1: " + "\n" + script1 + "\n");
            
            System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: second script bytes: " + byteArrayToStr(script2Bytes));
            System.out.println("script2: " + "\n" + script2 + "\n");
        }
        return true;
    }
    
    
    /**
     * Needs readTemplateScript to have set both scripts. It builds the servlet, frame and page
     * variants in that order and stops at the first one that fails.
     */
    private boolean setScript(){
        
        if (script1 == null) return writeMsg("script1 variable is null");
        if (script2 == null) return writeMsg("script2 variable is null");
        
        if (!setServletString())return false;
        if (!setFrameString())  return false;
        if (!setPageString())   return false;
        
        return true;
    }
    
    /**
     * Splitting into trimmed lines and rejoining with "\n" drops indentation, carriage returns and
     * blank lines: "  a\r\n\r\n b" becomes "a\nb".
     */
    private boolean setServletString(){
        
        scriptServlet1 = "";
        scriptServlet2 = "";
        
        Vector scTmp1 = convertStringToVec(script1);
        Vector scTmp2 = convertStringToVec(script2);
        String tmpStr = null;
        
        for(int i =0;i<scTmp1.size();i++){
            tmpStr = scTmp1.elementAt(i).toString();
            
            scriptServlet1 = scriptServlet1 + tmpStr;
            
            if ( i != (scTmp1.size()-1)) scriptServlet1 = scriptServlet1 + "\n";
        }
        
        for(int i =0;i<scTmp2.size();i++){
            tmpStr = scTmp2.elementAt(i).toString();
            
            scriptServlet2 = scriptServlet2 + tmpStr;
            if ( i != (scTmp2.size()-1)) scriptServlet2 = scriptServlet2 + "\n";
        }
        
        return true;
    }
    
    /**
     * Works like setPageString, except that it first rewrites the isFrameSet declaration in a
     * local copy. script1 is left unchanged, so the servlet and page variants keep "false".
     */
    private boolean setFrameString(){
        
        scriptFrame1  = "";
        scriptFrame2  = "";
        
        String scStrTemp = script1;
        
		//change isFrameSet to ture
		int val = scStrTemp.indexOf("var isFrameSet = \"false\"");
		if(val == -1) return writeMsg("isFrameSet variable not found in Client1.tpl");
		
		// Rewrites only the first occurrence, using the literal text written here.
		scStrTemp = scStrTemp.substring(0,val) + "var isFrameSet = \"ture\"" + scStrTemp.substring(val + "var isFrameSet = \"false\"".length(),scStrTemp.length()) ;
        
        Vector scTmp1 = convertStringToVec(scStrTemp);
        Vector scTmp2 = convertStringToVec(script2  );
        
        // Each template must have at least two non-blank lines, or removeElementAt throws. Five
        // lines keep the middle three.
        scTmp1.removeElementAt(scTmp1.size()-1);
        scTmp1.removeElementAt(0);
        
        scTmp2.removeElementAt(scTmp2.size()-1);
        scTmp2.removeElementAt(0);
        
        String tmpStr = null;
        
        for(int i =0;i<scTmp1.size();i++){
            tmpStr = scTmp1.elementAt(i).toString();
            
            scriptFrame1 = scriptFrame1 + tmpStr;
            
            if ( i != (scTmp1.size()-1)) scriptFrame1 = scriptFrame1 + "\n";
        }
        
        for(int i =0;i<scTmp2.size();i++){
            tmpStr = scTmp2.elementAt(i).toString();
            
            scriptFrame2 = scriptFrame2 + tmpStr;
            
            if ( i != (scTmp2.size()-1)) scriptFrame2 = scriptFrame2 + "\n";
        }
        
        return true;
    }
    
    /**
     * Same trimming and line-stripping as the frame variant, but on script1 as patched by
     * readTemplateScript.
     */
    private boolean setPageString(){
        
        scriptPage1  = "";
        scriptPage2  = "";
        
        Vector scTmp1 = convertStringToVec(script1);
        Vector scTmp2 = convertStringToVec(script2);
        
        scTmp1.removeElementAt(scTmp1.size()-1);
        scTmp1.removeElementAt(0);
        
        scTmp2.removeElementAt(scTmp2.size()-1);
        scTmp2.removeElementAt(0);
        
        String tmpStr = null;
        
        for(int i =0;i<scTmp1.size();i++){
            tmpStr = scTmp1.elementAt(i).toString();
            
            scriptPage1 = scriptPage1 + tmpStr;
            
            if ( i != (scTmp1.size()-1)) scriptPage1 = scriptPage1 + "\n";
        }
        
        for(int i =0;i<scTmp2.size();i++){
            tmpStr = scTmp2.elementAt(i).toString();
            
            scriptPage2 = scriptPage2 + tmpStr;
            
            if ( i != (scTmp2.size()-1)) scriptPage2 = scriptPage2 + "\n";
        }
        
        return true;
    }
    
    private void setReady(){
        scriptReady = true;
    }
    
    public boolean isReady(){
        return scriptReady;
    }
    
    /**
     * Unknown types, or a call before setScript has succeeded, return null.
     */
    public String getScriptStr(int type) {
        
        // SS_ selects the servlet, SF_ the frame and SP_ the page variant; suffix 1 is the first
        // template and 2 the second.
        switch(type) {
            
            case SS_1 :
                return scriptServlet1;
                
            case SS_2 :
                return scriptServlet2;
                
            case SF_1 :
                return scriptFrame1;
                
            case SF_2 :
                return scriptFrame2;
                
            case SP_1 :
                return scriptPage1;
                
            case SP_2 :
                return scriptPage2;
                
            default:
                return null;
        }
    }
    
    
    
    public String doubleTheCharacter(String strtochange, char character, boolean todouble,char chartoinsert){
        
        StringBuffer sb = new StringBuffer(strtochange);
        
        int len = sb.length();
        
        for (int i=0; i<len; i++) {
            
            if (sb.charAt(i) == character){
                if (todouble){
                    sb = sb.insert(i, character);
                }
                else{
                    sb = sb.insert(i,chartoinsert);
                }
                
                // The buffer grew by one, so the bound must be refreshed or the tail would never
                // be scanned.
                len = sb.length();
                
                // With the loop's own increment this skips both the inserted char and the matched
                // original, so each original occurrence gets exactly one insertion.
                i++;
            }
        }
        return sb.toString();
    }
    
    /**
     * Trims the whole string, splits on CR and LF, and trims each piece. Empty tokens are dropped,
     * but an interior line of only spaces becomes an empty string that stays in the vector.
     */
    public  Vector convertStringToVec( String s ) {
        Vector res = new Vector();
        StringTokenizer st = new StringTokenizer(s.trim(),"\r\n");
        
        while( st.hasMoreElements() ) {
            res.addElement( st.nextToken().trim());
        }
        return res;
    }
    
    /**
     * Joins the elements' toString values with no separator, so line breaks removed by
     * convertStringToVec are not restored.
     */
    public  String convertVecToString(Vector v) {
        
        String s = "" ;
        
        for (int i =0 ;i<v.size();i++){
            s = s + v.elementAt(i).toString() ;
        }
        return s;
    }
    
    /**
     * Reads the whole file and decodes it with the platform default charset. A non-file, an
     * unreadable file or an IOException all give "", which callers cannot tell apart from an empty
     * file.
     */
    public String fileToString(String filePath) {
        
        File f = new File(filePath);
        
        if( f.isFile() && f.exists() && f.canRead() ){
            
            try{
                
                RandomAccessFile raf = new RandomAccessFile(f, "r");
                
                byte[] data = new byte[(int)raf.length()];
                
                raf.readFully(data);
                
                String fileString = new String(data);
                
                raf.close();
                
                return fileString;
            }
            catch(IOException e){
                return "";
            }
        }
        return "";
    }
    
    /**
     * Wraps a page only if it contains "</title>" and no "<?xml", both matched case-insensitively.
     * "<TITLE>x</TITLE>" becomes sc1 + page + sc2, and an XML page comes back unchanged.
     */
    public String insertScript(String sc1,String sc2, String page){
        
        if (page.toLowerCase().indexOf("</title>")==-1) return page;
        
        if( page.toLowerCase().indexOf("<?xml") == -1 )
            return(sc1 + page + sc2);
        else
            return page;
    }
    
	/**
	 * Does not insert at the body tag. It prepends script1Bytes and appends script2Bytes to the
	 * whole page, so readTemplateScript must already have set those arrays.
	 */
	public byte[] insertScriptIntoPage(byte[] pageBytes) {
        
		if (pageBytes == null)
			return pageBytes;
		
		if (debug)
			System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: Got the following page bytes: " + byteArrayToStr(pageBytes));
		
        // The decoded string is used only to search for "<body"; the original bytes are copied
        // unchanged, so the page's own encoding is preserved.
        String page = new String(pageBytes);
        
		if (debug)
			System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: Got the following page string (before lower case): " + page);
        
        String tmpPage = page.toLowerCase();
        
		if (debug)
			System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: Got the following page string (after lower case): " + tmpPage);
		
        int index1 = tmpPage.indexOf("<body");        
        if (index1 == -1) 
		{
			if (debug)
			{
				System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: Could not find <body in page");
			}
			return pageBytes;
        }
		if (debug)
		{
			System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: adding first script bytes: " + script1Bytes);
			System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: adding second script bytes: " + script2Bytes);
		}        
		// A 100-byte first script, a 5000-byte page and a 40-byte second script give a 5140-byte
		// array, with the page starting at offset 100.
		byte[] ret = new byte[script1Bytes.length + pageBytes.length + script2Bytes.length];
		System.arraycopy( script1Bytes, 0, 
                          ret, 0, script1Bytes.length);
		System.arraycopy( pageBytes, 0, 
                          ret, script1Bytes.length, pageBytes.length);
		System.arraycopy( script2Bytes, 0, 
                          ret, script1Bytes.length + pageBytes.length, script2Bytes.length);
		
		if (debug) {
			System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: returning the following page bytes: " + byteArrayToStr(ret));
			System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: returning instrumenting page: " + new String(ret));
		}
		return ret;
    }
    
    
    
    
    ////////////////////////////////////////////////////////////////////////
    private boolean writeMsg(String str){
        
        // Appends the message between two tilde rule lines to the log file in path, ignoring any
        // IOException. It always returns false, so callers can return its result as their own
        // failure.
        logFileHandler = new File(path, logFileName);
        try{
            
            if (!logFileHandler.exists()) {
                logFileHandler.createNewFile();
            }
            
            FileWriter fwLogFile = new FileWriter(logFileHandler,true);
            BufferedWriter bwLogFile = new BufferedWriter(fwLogFile);
            
            bwLogFile.write("~~~~~~~~~~~~~~~~~~~~~~~");
            bwLogFile.newLine();
            bwLogFile.write(str);
            bwLogFile.newLine();
            bwLogFile.write("~~~~~~~~~~~~~~~~~~~~~~~");
            bwLogFile.newLine();
            
            bwLogFile.flush();
            bwLogFile.close();
        }
        catch (IOException ee){}
        
        return false;
    }
	
    /**
     * Reads static String fields SCRIPT and HEAD by reflection from the given class; if either
     * lookup fails or gives null, the method does nothing. Otherwise it appends a script element
     * holding str as the last child of the first HEAD element.
     */
    public void addScript1(Document document, String str, Class portalHTMLConstants) {
        String HEAD;
        String SCRIPT;
        try {
            SCRIPT = (String)portalHTMLConstants.getField("SCRIPT").get(null);
            HEAD = (String)portalHTMLConstants.getField("HEAD").get(null);
        } catch(Exception ex) { SCRIPT = null; HEAD = null; }
        if(SCRIPT == null || HEAD == null)
            return;
        NodeList nodelist1 = document.getElementsByTagName(HEAD);
        if(nodelist1 != null) {
            Node node1 = nodelist1.item(0);
            if(node1 == null)
                return;
            Text textnode = document.createTextNode(str);
            Element element = document.createElement(SCRIPT);
            element.appendChild(textnode);
            node1.appendChild(element);
        }
    }
    
    /**
     * Same as addScript1, except that the script element becomes the last child of the first HTML
     * element.
     */
    public void addScript2(Document document, String str, Class portalHTMLConstants) {
        String HTML;
        String SCRIPT;
        try {
            SCRIPT = (String)portalHTMLConstants.getField("SCRIPT").get(null);
            HTML = (String)portalHTMLConstants.getField("HTML").get(null);
        } catch(Exception ex) { SCRIPT = null; HTML = null; }
        if(SCRIPT == null || HTML == null)
            return;
        NodeList nodelist1 = document.getElementsByTagName(HTML);
        if(nodelist1 != null) {
            Node node1 = nodelist1.item(0);
            if(node1 == null)
                return;
            Text textnode = document.createTextNode(str);
            Element element = document.createElement(SCRIPT);
            element.appendChild(textnode);
            node1.appendChild(element);
        }
    }
	
	/**
	 * Appends a fixed chain of subdirectories to the root. It returns null when pss.ini is not in
	 * that directory, and the later file lookups then resolve against that null parent.
	 */
	private String setLoadIniDirectory(String path)
	{
		String iniPath = path + File.separator + "www" + File.separator + "scriptinstaller" + File.separator  + "peoplesoft" + File.separator + "config";
		File iniFl = new File(iniPath, "pss.ini");
		if (!iniFl.exists())
		{
			System.out.println("Can not find the ini file in path: " + iniPath);
			return null;
		}
		System.out.println("Found the ini file in path: " + iniPath);
		return iniPath;
	}

    /**
     * Returns null when the system property is unset. Otherwise it climbs three levels: /a/b/c/d
     * gives /a.
     */
    private String getI3ProductsRoot()
    {
        String i3Path = System.getProperty("indepth.j2ee.server",null);        
        
        System.out.println("i3Root: " + i3Path);
        if(i3Path != null)
        {
            File fl = new File(i3Path);
            i3Path =  fl.getParentFile().getParentFile().getParent();
            System.out.println("get i3Root: " + i3Path);
        }
        return i3Path;
    }
    
    private static String byteArrayToStr(byte[] b) {
        return byteArrayToStr(b, 0, b.length);
    }
    
    /**
     * Writes each byte as hex followed by a space. Integer.toHexString sign-extends, so the byte
     * 0x7f prints as "7f" but 0x80 prints as "ffffff80".
     */
    private static String byteArrayToStr(byte[] b, int off, int len) {
        StringBuffer sb = new StringBuffer(b.length << 2);
        int endIndex = Math.min(off + len, b.length);
        for (int i = off; i < endIndex; i++) {
            sb.append(Integer.toHexString(b[i])).append(" ");
        }
        return sb.toString();
    }
    
    
    /**
     * Only ever switches the static flag on; a missing marker leaves any earlier value in place.
     */
    private void setDebugMode() 
    {
        File debugMark = new File(path, DEBUG_MARK_FILE_NAME);
        if (debugMark.exists())
        {
            System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: Debug mark found");
            debug = true;
        }
        else
        {
            System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: Debug mark not found");
        }
    }
    
	/**
	 * The order matters: path must be set before the debug check and the ini read. The ini
	 * supplies agentLocation for template patching, and the templates feed setScript. An early
	 * return leaves the instance not ready.
	 */
	public ScriptGenerator(){
		
		System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: ScriptGenerator ctor");                                  
		String i3Path = getI3ProductsRoot();
        path = setLoadIniDirectory(i3Path);
        setDebugMode();
		if (!readIniFile())return;
        if (!readTemplateScript()){
            return;
        }
        
        if (!setScript()) {
            return;
        }                  
        
        setReady();
	}
}
