/*
 * Adds two generated scripts to a portal page's DOM document and returns that document, whether it
 * was changed or not.
 */
package com.sydalia.ifweb.psft;

import com.sydalia.ifweb.Collection.ps.ScriptGenerator;

import org.w3c.dom.Document;

public class PAServletExtension
{
    public static Document wrapAddTitleFrame(Class portalHTMLConstants, Object mainHtmlDocument, Document mainDocument)
    {
        // No scripts are added while the shared generator is not ready or the constants class is
        // null, but the page object is still returned.
        if(m_script.isReady())
        {
            if(portalHTMLConstants != null)
            {
                String sc1 = m_script.getScriptStr(ScriptGenerator.SF_1);
                String sc2 = m_script.getScriptStr(ScriptGenerator.SF_2);

                // Both calls change the same document in place. A page object that is not a DOM
                // Document throws ClassCastException here and at the return.
                m_script.addScript1((Document)mainHtmlDocument, sc1, portalHTMLConstants);
                m_script.addScript2((Document)mainHtmlDocument, sc2, portalHTMLConstants);
            }
        }
        return (Document)mainHtmlDocument;
    }

    public static Document wrapAddTitlePage(Object mainHtmlDocument, Document mainDocument)
    {
        return (Document)mainHtmlDocument;
    }

    private static ScriptGenerator m_script = new ScriptGenerator();

}
