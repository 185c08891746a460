/*
 * Deletes every match of one or more configured regular expressions from a file's text. The
 * expressions are applied in config order, so each sees the output of the one before.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionRemove extends AbstractAction
{
   
    private ArrayList <String> textsToRemove;
    
    public ActionRemove(Conf conf) throws Exception
    {
        super(conf);
    }

    /**
     * Runs from the AbstractAction constructor, so textsToRemove has no initializer, which would
     * run afterwards and discard the list. Only text tags are allowed, and at least one is
     * required.
     */
    @Override
    protected void init(Conf conf) throws Exception
    {
        
        textsToRemove = new ArrayList<String>();
        
        Iterator <Conf> iter = conf.getConfs();
        
        while (iter.hasNext()) 
        {
            Conf temp = iter.next();
            String tagName = temp.getHeader();
            
            if (AbstractAction.TAG_TEXT.equals(tagName))
            {
                textsToRemove.add(temp.getValue());
            }
            else
            {
                throw new Exception("Illegal tag '"+tagName+"' under tag '"+conf.getHeader()+"'");
            }
        }
        
        if (textsToRemove.size() == 0)
        {
            throw new Exception("need at least one tag '"+AbstractAction.TAG_TEXT+"', under tag '"+conf.getHeader()+"'");
        }
        
    }

    @Override
    public String process( String strToWorkOn)
    {
        String modifiedStr = strToWorkOn;

        Logger.trace(Logger.FINE,  "Running remove action " + this.toString());
        
        if (textsToRemove.size() != 0)
        {
            Iterator <String> iter = textsToRemove.iterator();
            while (iter.hasNext())
            {
               
                String strToRemove = iter.next();
           
                // MULTILINE and DOTALL let one expression span line breaks, so a whole block can
                // be removed at once.
                Pattern pattern = Pattern.compile(strToRemove, Pattern.MULTILINE|Pattern.DOTALL);
                Matcher matcher = pattern.matcher(modifiedStr);
                // Checked first so the matcher description is only built when FINE tracing is on.
                if (Logger.isLoggerLevelEnabled(Logger.FINE)) {
                    Logger.trace(Logger.FINE,  "removing according to matcher = " + matcher.toString());
                }
                // For text a foo b and expression 'foo ', the result is 'a b'.
                modifiedStr = matcher.replaceAll("");
                      
            }   
        }
        
        return modifiedStr;

    }
    
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("textsToRemove = '").append(textsToRemove).append("'");
        return sb.toString();
    }
}
