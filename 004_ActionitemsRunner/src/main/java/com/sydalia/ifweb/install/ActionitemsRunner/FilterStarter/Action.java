package com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.util.Iterator;

/**
 * One configured step of a start or restart sequence. It runs either through the agent API or as a
 * command line.
 */
public class Action {
  private String name = null;
  
  // 0 - run through the agent API, 1 - run a command line
  private int execType;
  
  private AgentCommand agentCommand = null;
  private Command command = null;
  
  /**
   * Unknown child tags are ignored, and a repeated tag overwrites the earlier one. With no
   * 'type-to-execute' tag, execType stays 0, so the action then needs an 'api' child.
   */
  public Action(Conf actionConf, String installationCode, String instanceId) throws Exception {
    Iterator<Conf> iterProps = actionConf.getConfs();
    while(iterProps.hasNext()) {
      Conf element = iterProps.next();
      String tagName = element.getHeader();
      String tagVal = element.getValue().trim();
      
      if ("type-to-execute".equals(tagName)) {
        if ("api".equalsIgnoreCase(tagVal)) {
          execType = 0;
        } else if ("exec".equalsIgnoreCase(tagVal)) {
          execType = 1;
        } else {
          throw new Exception("Tag 'agent-command'" + ", under '" + actionConf.getHeader() + "' should be one of:" +
              0 + ", " + 1);
        }
      } else if ("name".equals(tagName)) {
        name = Utils.insertParamsToText(tagVal);
      } else if("api".equals(tagName)) {
        agentCommand = new AgentCommand(element, installationCode, instanceId);
      } else if ("exec".equals(tagName)) {
        command = new Command(element);
      }
    }
    
    // Validate
    if (name == null) {
      throw new Exception("Must specify tag 'name' under tag '" + actionConf.getHeader() + "'");
    }
    // Only the child matching execType is required. The other may stay null, because run never
    // touches it.
    if (execType == 0 && agentCommand == null) {
      throw new Exception("Must specify tag 'api' under tag '" + actionConf.getHeader() + "'");
    }
    if (execType == 1 && command == null) {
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
   * Exceptions from the command propagate unchanged, so FilterStart can tell PrintException from
   * DontPrintException.
   */
  public void run() throws Exception {
    if (execType == 0) {
      agentCommand.run();
    } else if (execType == 1){
      command.run();
    }
  }

  public String getName() {
    return name;
  }
}
