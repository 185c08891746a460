/*
 * Pairs a component's command-line argument name with its settings XML tag name; toString joins
 * the two with a semicolon.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater;

class Component 
{
    String commandLineArgName;
    String settingsXmlTagName;

    public Component(String commandLineArgName, String settingsXmlTagName) 
    {
        this.commandLineArgName = commandLineArgName;
        this.settingsXmlTagName = settingsXmlTagName;
    }

    @Override
    public String toString() 
    {
        return commandLineArgName + ";" + settingsXmlTagName;
    }
}
