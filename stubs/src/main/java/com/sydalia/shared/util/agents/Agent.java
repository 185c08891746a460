package com.sydalia.shared.util.agents;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessages;

/**
 * Plain stand-in (stubs/) for the agent control service, which is not rebuilt: each call only says
 * what it was asked to do, and the ivp finds nothing wrong.
 */
public class Agent {

    private final String name;

    public Agent(String agentType, String installationCode, int instanceId) {
        name = agentType + "/" + installationCode + "/" + instanceId;
    }

    public void start() throws PssInternalException {
        say("start");
    }

    public void startAndWaitForStatus(int timeToWaitMs) throws PssInternalException {
        say("start, waiting up to " + timeToWaitMs + " ms");
    }

    public UiMessages ivp() throws PssInternalException {
        say("ivp");
        return new UiMessages("");
    }

    public void restart() throws PssInternalException {
        say("restart");
    }

    public void restart(int timeToWaitMs) throws PssInternalException {
        say("restart, waiting up to " + timeToWaitMs + " ms");
    }

    private void say(String what) {
        System.out.println("Agent " + name + ": " + what);
    }
}
