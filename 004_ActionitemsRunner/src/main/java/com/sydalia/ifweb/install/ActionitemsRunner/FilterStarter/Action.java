/*
 * Builds one configured step from a settings entry and later runs it, either through an agent API
 * call or as a command line. The constructor scans the entry's child tags in any order and keeps
 * the last value of a repeated tag. It creates an AgentCommand or a Command for the matching
 * child, and only then checks that the parts the chosen type needs exist. run later forwards to
 * whichever of the two the type selects.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.util.Iterator;

public class Action {
  private String name = null;
  
  // 0 - run through the agent API, 1 - run a command line
  private int execType;
  
  private AgentCommand agentCommand = null;
  private Command command = null;
  
  public Action(Conf actionConf, String installationCode, String instanceId) throws Exception {
    Iterator<Conf> iterProps = actionConf.getConfs();
    while(iterProps.hasNext()) {
      Conf element = iterProps.next();
      String tagName = element.getHeader();
      String tagVal = element.getValue().trim();
      
      // When no type tag appears, execType keeps the int default 0, and the checks below and run
      // compare that value against both constants.
      if (Constants.XML_TAG_ACTION_TYPE_TO_EXEC.equals(tagName)) {
        if (Constants.XML_TAG_ACTION_TYPE_API.equalsIgnoreCase(tagVal)) {
          execType = Constants.ACTION_TYPE_API;
        } else if (Constants.XML_TAG_ACTION_TYPE_EXEC.equalsIgnoreCase(tagVal)) {
          execType = Constants.ACTION_TYPE_EXEC;
        } else {
          throw new Exception("Tag 'agent-command'" + ", under '" + actionConf.getHeader() + "' should be one of:" +
              Constants.ACTION_TYPE_API + ", " + Constants.ACTION_TYPE_EXEC);
        }
      } else if (Constants.XML_TAG_NAME.equals(tagName)) {
        name = Utils.insertParamsToText(tagVal);
      } else if(Constants.XML_TAG_ACTION_TYPE_API.equals(tagName)) {
        agentCommand = new AgentCommand(element, installationCode, instanceId);
      } else if (Constants.XML_TAG_ACTION_TYPE_EXEC.equals(tagName)) {
        command = new Command(element);
      }
    }
    
    // Validate
    if (name == null) {
      throw new Exception("Must specify tag 'name' under tag '" + actionConf.getHeader() + "'");
    }
    // Both an api and an exec child may be built, but only the one that matches execType is
    // required and used.
    if (execType == Constants.ACTION_TYPE_API && agentCommand == null) {
      throw new Exception("Must specify tag 'api' under tag '" + actionConf.getHeader() + "'");
    }
    if (execType == Constants.ACTION_TYPE_EXEC && command == null) {
      throw new Exception("Must specify tag 'exec' under tag '" + actionConf.getHeader() + "'");
    }
  }
  
  public String toString() {
    return "name = '" + name + "'" + Constants.NEW_LINE_STR + 
           "execType = " + execType + Constants.NEW_LINE_STR + 
           "agentCommand: " + agentCommand + Constants.NEW_LINE_STR + 
           "command = " + command;
  }
  
  /**
   * Does nothing when execType matches neither constant; exceptions from the delegate pass up
   * unchanged.
   */
  public void run() throws Exception {
    if (execType == Constants.ACTION_TYPE_API) {
      agentCommand.run();
    } else if (execType == Constants.ACTION_TYPE_EXEC){
      command.run();
    }
  }

  public String getName() {
    return name;
  }
}
