package com.adf.oa.core.agent.data;

/**
 * Stand-in for the agent SDK's AgentConfig (the SDK is a cloud service no registry serves): the
 * agent's service code and its language tag.
 */
public class AgentConfig {

    private final String code;
    private final String language;

    public AgentConfig(String code, String language) {
        this.code = code;
        this.language = language;
    }

    public String getCode() {
        return code;
    }

    public String getLanguage() {
        return language;
    }
}
