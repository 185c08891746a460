/*
 * Wraps one agent operation (start, verify or restart) read from a settings entry and performed
 * through an Agent built at construction. The constructor collects the operation name, the wait
 * flag and the wait time. It rejects unknown operations and a wait without a time, then creates
 * the Agent from the installation code and a numeric instance id. run matches the operation
 * case-insensitively to the Agent call and picks the timed variant when waiting is on.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessages;

import java.util.Date;
import java.util.Iterator;

public class AgentCommand {

  private String agentCommand = null;
  private boolean shouldWait = false;
  /**
   * -1 marks the tag as absent, so an explicit value of -1 is treated like a missing one when
   * waiting is on.
   */
  private int timeToWaitMs = -1;
  private Agent agent;
  
  public AgentCommand(Conf agentAction, String installationCode, String instanceId) throws Exception {
    Iterator<Conf> iterProps = agentAction.getConfs();
    while(iterProps.hasNext()) {
      Conf actionProperty = iterProps.next();
      String tagName = actionProperty.getHeader();
      String tagVal = actionProperty.getValue().trim();
      
      if (Constants.XML_TAG_AGENT_CMD.equals(tagName)) {
        agentCommand = tagVal;
      } else if (Constants.XML_TAG_WAIT_FOR_RESPONSE.equals(tagName)) {
        // Boolean.valueOf gives true only for the text true in any case; anything else, such as
        // yes, leaves waiting off.
        shouldWait = Boolean.valueOf(tagVal);
      } else if (Constants.XML_TAG_TIME_TO_WAIT.equals(tagName)) {
        // A non-numeric value throws NumberFormatException out of the constructor.
        timeToWaitMs = Integer.parseInt(tagVal);
      }
    }
    
    // Validate
    if (agentCommand == null ||
        !Constants.AGENT_COMMAND_START.equalsIgnoreCase(agentCommand) &&
        !Constants.AGENT_COMMAND_VERIFY.equalsIgnoreCase(agentCommand) &&
        !Constants.AGENT_COMMAND_RESTART.equalsIgnoreCase(agentCommand)) {
      throw new Exception("Tag 'agent-command'" + ", under '" + agentAction.getHeader() + "' should be one of:" +
          Constants.AGENT_COMMAND_START + ", " + Constants.AGENT_COMMAND_VERIFY + ", " + Constants.AGENT_COMMAND_RESTART);
    }
    if (shouldWait) {
      if (timeToWaitMs == -1) {
        throw new Exception("Missing 'time-to-wait-ms', under '" + agentAction.getHeader() + "'");
      } else if (timeToWaitMs < 0) {
        throw new Exception("'time-to-wait-ms', must be larger than 0");
      }
    }
    
    Logger.trace(Logger.CONFIG, "Initializing Shared API Agent with '" + installationCode + 
        "' instanceid='" + instanceId + "'" + Constants.NEW_LINE_STR);
    // Integer.parseInt throws NumberFormatException if instanceId is not a decimal number, so the
    // entry fails to load.
    agent = new Agent("WW", installationCode, Integer.parseInt(instanceId));
  }    

  public String toString() {
    return "actionType = '" + agentCommand + "'" + Constants.NEW_LINE_STR + 
      "shouldWait = " + shouldWait + Constants.NEW_LINE_STR +
      "timeToWaitMs = " + timeToWaitMs;
  }
  
  public void run() throws PssInternalException, PrintException {
    // One of the three branches always matches, since the constructor rejected any other operation
    // name.
    if (agentCommand.equalsIgnoreCase(Constants.AGENT_COMMAND_START)) {
      if (shouldWait) {
        Logger.trace(Logger.CONFIG, "Running using API - startAndWaitForStatus(" + timeToWaitMs + ") on agent.");
        agent.startAndWaitForStatus(timeToWaitMs);
      } else {
        Logger.trace(Logger.CONFIG, "Running start on agent using API.");
        agent.start();
      }
    } else if (agentCommand.equalsIgnoreCase(Constants.AGENT_COMMAND_VERIFY)) {
      Logger.trace(Logger.CONFIG, "Running verify on agent using API.");
      UiMessages msg = agent.ivp();
      // A null message or blank text counts as success; only non-blank text is printed with a
      // timestamp and thrown as PrintException.
      if (msg != null) {
        String msgTxt = msg.getText(UiLanguage.DEFAULT, false);
        if (msgTxt != null && !"".equals(msgTxt.trim())) {
          msgTxt = "Command '" + agentCommand + "' ended with failure: " + msgTxt;
          System.out.println(new Date().toString() + " " + msgTxt);
          throw new PrintException(msgTxt);
        }
      }
    } else if (agentCommand.equalsIgnoreCase(Constants.AGENT_COMMAND_RESTART)) {
      if (shouldWait) {
        Logger.trace(Logger.CONFIG, "Running using API - restart(" + timeToWaitMs + ") on agent.");
        agent.restart(timeToWaitMs);
      } else {
        Logger.trace(Logger.CONFIG, "Running restart on agent using API.");
        agent.restart();
      }
    }
  }
}
