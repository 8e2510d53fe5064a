package com.adf.oa.core.agent;

import android.content.Context;

import com.adf.oa.core.agent.data.AgentConfig;

/**
 * Stand-in for the agent SDK's factory (a Kotlin object, hence INSTANCE). Its cloud cannot be
 * reached: create builds a local AgentApi for the config, and throws "No initialized" until init
 * has been given the application.
 */
public final class AgentFactory {

    public static final AgentFactory INSTANCE = new AgentFactory();

    private Context application;

    private AgentFactory() {
    }

    public void init(Context context) {
        application = context.getApplicationContext();
    }

    public AgentApi create(Context context, AgentConfig config) {
        if (application == null) {
            throw new IllegalStateException("No initialized");
        }
        return new AgentApi(config);
    }
}
