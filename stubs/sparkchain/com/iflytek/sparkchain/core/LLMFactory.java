/*
 * Builds an LLM, defaulting a missing config and nulling missing memory.
 */
package com.iflytek.sparkchain.core;

/** SparkChain stand-in: makes text-generation LLMs. */
public class LLMFactory {

    public static LLM textGeneration() {
        return new LLM(new LLMConfig(), null);
    }

    public static LLM textGeneration(LLMConfig config) {
        return new LLM(config, null);
    }

    public static LLM textGeneration(Memory memory) {
        return new LLM(new LLMConfig(), memory);
    }

    public static LLM textGeneration(LLMConfig config, Memory memory) {
        return new LLM(config, memory);
    }
}
