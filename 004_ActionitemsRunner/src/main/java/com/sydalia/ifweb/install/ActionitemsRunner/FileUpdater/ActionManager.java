/*
 * Collects the add and remove actions built from configuration and runs them over a file's text.
 * Remove actions always run first, in the order they were created. Add actions run afterwards only
 * when the shared wanted action equals the add tag. Before they run, the file's line separator is
 * detected so that ActionAdd can use it. setWantedAction must be called before runWantedActions.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;

import java.util.ArrayList;
import java.util.Iterator;

public class ActionManager {

    private ArrayList<AbstractAction> addActionsForSelectedComponent = new ArrayList<AbstractAction>();
    private ArrayList<AbstractAction> removeActionsForSelectedComponent = new ArrayList<AbstractAction>();
    /**
     * Static, so one setting applies to every manager in the JVM.
     */
    private static String wantedAction = null;
    private String newLineStr = Constants.NEW_LINE_STR;  //If we modify an existing file this will be changed
  
    public static void setWantedAction(String action) {
        wantedAction = action;
    }

    /**
     * The header is matched by prefix, and the add prefix is tested first; any header with neither
     * prefix is rejected.
     */
    public void createActionAccordingToConf(Conf actionConf) throws Exception {
        AbstractAction action = null;
        String actionName = actionConf.getHeader();

        if (actionName.startsWith(Constants.ACTION_ADD_TAG_STR)) {
            action = new ActionAdd(actionConf, this);
            addActionsForSelectedComponent.add(action);
        } else {
            if (actionName.startsWith(Constants.ACTION_REMOVE_TAG_STR)) {
                action = new ActionRemove(actionConf);
                removeActionsForSelectedComponent.add(action);
            } else {
                throw new Exception("Unknown action '" + actionName + "'");
            }
        }
    }

    /**
     * Each action receives the output of the previous one, so later expressions see earlier edits.
     */
    public String runWantedActions(String fileStr) throws Exception {
        if (wantedAction == null) {
            throw new Exception("ACtionManager: No Action to run.");
        }

        Iterator<AbstractAction> iter = removeActionsForSelectedComponent.iterator();
        while (iter.hasNext()) {
            AbstractAction action = iter.next();
            fileStr = action.process(fileStr);
        }
        if(Constants.ACTION_ADD_TAG_STR.equals(wantedAction)){  //When we insert we need to make sure we insert the new line str in the file
            // Detected from the text after removals, and kept for ActionAdd to read through
            // getNewLineStrInFile.
            newLineStr = extractNewLineStrFromString(fileStr);
            iter = addActionsForSelectedComponent.iterator();
            while (iter.hasNext()) {
                AbstractAction action = iter.next();
                fileStr = action.process(fileStr);
            }
        }
      
        return fileStr;
    }

    public String getNewLineStrInFile(){
        return newLineStr;
    }
    
    /**
     * Finds the first line feed byte: if a carriage return byte precedes it, the result is \r\n,
     * otherwise \n. For a\r\nb the bytes are 97, 13, 10, so the result is \r\n. Text with no line
     * feed falls back to Constants.NEW_LINE_STR.
     */
    public static String extractNewLineStrFromString(String fileStr){
        byte [] data = fileStr.getBytes();
        for(int index = 0;index < data.length;index++){
            if(data[index] == 10){ // \n
                if(index == 0){ // \n is the first 
                    return "\n";
                }else
                    if(data[index - 1] == 13){ // \r prev of \n so new line str is \r\n
                        return "\r\n";
                    }else{
                        return "\n";
                    }
            }           
        }
        
        return Constants.NEW_LINE_STR;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("Remove actions:").append(Constants.NEW_LINE_STR);
        Iterator<AbstractAction> iter = removeActionsForSelectedComponent.iterator();
        while (iter.hasNext()) {
            AbstractAction action = iter.next();
            sb.append(action.toString()).append(Constants.NEW_LINE_STR);
        }
        sb.append("Insert actions:").append(Constants.NEW_LINE_STR);
        iter = addActionsForSelectedComponent.iterator();
        while (iter.hasNext()) {
            AbstractAction action = iter.next();
            sb.append(action.toString()).append(Constants.NEW_LINE_STR);
        }

        return sb.append(Constants.NEW_LINE_STR).toString();
    }
}
