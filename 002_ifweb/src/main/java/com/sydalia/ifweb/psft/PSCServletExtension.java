/*
 * Inserts the generated script into a raw HTML response. The original bytes come back unchanged
 * when the generator is not ready, when the response is null or shorter than five bytes, or when
 * it starts with a fixed four-byte signature.
 */
package com.sydalia.ifweb.psft;

import com.sydalia.ifweb.Collection.ps.ScriptGenerator;

public class PSCServletExtension {

    public static byte[] wrapHTMLResponseBin(Object piaResult, byte[] htmlResponseBin) {

        if (ScriptGenerator.debug) {
            System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: in wrapHTMLResponseBin");
        }

        if (!m_script.isReady()) {
            return htmlResponseBin; // return the original.
        }

        // This length guard makes sure indexes 0 to 3 below exist. For example, a 4-byte response
        // returns here before any index is read.
        if (htmlResponseBin == null || htmlResponseBin.length <= 4) { // small size just returns original
            if (ScriptGenerator.debug) {
                System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: htmlResponseBin=null or smaller then 5 - returning original");
            }
            return htmlResponseBin;
        }

        // dealing with the ms excel file format
        byte b1 = -48;
        byte b2 = -49;
        byte b3 = 17;
        byte b4 = -32;
        // All four leading bytes must match. Any single mismatch falls through to script
        // insertion.
        if (b1 == htmlResponseBin[0] &&
                b2 == htmlResponseBin[1] &&
                b3 == htmlResponseBin[2] &&
                b4 == htmlResponseBin[3]) {
            if (ScriptGenerator.debug) {
                System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: this is an Excel file stream - returning original");
            }
            return htmlResponseBin;
        }
        // end of ms excel case

        return m_script.insertScriptIntoPage(htmlResponseBin);
    }

    /**
     * This class and PAServletExtension each hold a separate private generator, created once when
     * the class loads.
     */
    private static ScriptGenerator m_script = new ScriptGenerator();

}
