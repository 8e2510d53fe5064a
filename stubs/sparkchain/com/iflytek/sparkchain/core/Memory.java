package com.iflytek.sparkchain.core;

/** SparkChain stand-in: chat memory, the last turns by count (window) or by words (token). */
public class Memory {

    final boolean byTokens;
    final int size;

    private Memory(boolean byTokens, int size) {
        this.byTokens = byTokens;
        this.size = size;
    }

    public static Memory windowMemory(int size) {
        return new Memory(false, size);
    }

    public static Memory tokenMemory(int size) {
        return new Memory(true, size);
    }
}
