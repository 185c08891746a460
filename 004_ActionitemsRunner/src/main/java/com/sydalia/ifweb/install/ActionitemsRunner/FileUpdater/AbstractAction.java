/*
 * Base for actions that rewrite file text: the constructor hands the action's config to init, and
 * process returns the rewritten text.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater;

import com.sydalia.api.sharedutil.configuration.Conf;

public abstract class AbstractAction
{
    public static final String TAG_TEXT = "text";
    
    public AbstractAction(Conf conf) throws Exception
    {
        init(conf);
    }
    abstract protected void init(Conf conf) throws Exception;
    abstract public String process(String strToWorkOn);
}
