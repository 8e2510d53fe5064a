package com.adf.oa.core.agent;

import com.adf.oa.core.agent.data.AgentConfig;

/**
 * Stand-in for the agent SDK's AgentApi, one cloud agent. The cloud cannot be reached: run answers
 * from its input, marked with the agent's code and language; a destroyed agent answers no more.
 */
public class AgentApi {

    private final AgentConfig config;
    private boolean destroyed;

    AgentApi(AgentConfig config) {
        this.config = config;
    }

    public String run(String input) {
        if (destroyed) {
            throw new IllegalStateException("destroyed");
        }
        return config.getCode() + " [" + config.getLanguage() + "]: " + input;
    }

    public void destroy() {
        destroyed = true;
    }
}
