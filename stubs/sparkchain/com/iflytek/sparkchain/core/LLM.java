package com.iflytek.sparkchain.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * SparkChain stand-in for a cloud LLM: it answers from the question's own words ("You said: "
 * and the question, at most maxToken words), counting words as tokens, and keeps the turns its
 * Memory allows; the prompt counts them too. arun streams the answer word by word to the
 * callbacks on a thread of its own.
 */
public class LLM {

    private final LLMConfig config;
    private final Memory memory;
    private final Deque<Integer> historyTokens = new ArrayDeque<>();
    private LLMCallbacks callbacks;
    private volatile boolean stopped;
    private int sessions;

    LLM(LLMConfig config, Memory memory) {
        this.config = config;
        this.memory = memory;
    }

    public void registerLLMCallbacks(LLMCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int arun(String question) {
        return arun(question, null);
    }

    public int arun(String question, Object usrContext) {
        if (question == null || question.trim().isEmpty()) {
            return 18201;
        }
        List<String> answer = answer(question);
        int promptTokens = remember(question, answer.size());
        String sid = "llm" + (++sessions);
        LLMCallbacks target = callbacks;
        stopped = false;
        // The SDK streams the model's reply from the cloud, but here the whole answer is built
        // before this thread starts. onLLMError and onLLMEvent are never called in this stub,
        // whereas the SDK reports failures through onLLMError.
        new Thread(() -> {
            StringBuilder soFar = new StringBuilder();
            for (int i = 0; i < answer.size() && !stopped && target != null; i++) {
                String piece = (i == 0 ? "" : " ") + answer.get(i);
                soFar.append(piece);
                LLMResult result = new LLMResult();
                result.content = piece;
                result.status = i == answer.size() - 1 ? 2 : (i == 0 ? 0 : 1);
                result.sid = sid;
                result.raw = "{\"content\":\"" + piece.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
                if (result.status == 2) {
                    result.promptTokens = promptTokens;
                    result.completionTokens = answer.size();
                    result.totalTokens = promptTokens + answer.size();
                }
                target.onLLMResult(result, usrContext);
            }
        }, "SparkChainLLM").start();
        return 0;
    }

    public LLMOutput run(String question) {
        return run(question, 0);
    }

    public LLMOutput run(String question, int ttl) {
        LLMOutput output = new LLMOutput();
        output.sid = "llm" + (++sessions);
        if (question == null || question.trim().isEmpty()) {
            output.errCode = 18201;
            output.errMsg = "empty question";
            return output;
        }
        List<String> answer = answer(question);
        output.promptTokens = remember(question, answer.size());
        output.content = String.join(" ", answer);
        output.status = 2;
        output.completionTokens = answer.size();
        output.totalTokens = output.promptTokens + answer.size();
        output.raw = "{\"content\":\"" + output.content.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        return output;
    }

    public int stop() {
        stopped = true;
        return 0;
    }

    public void clearHistory() {
        synchronized (historyTokens) {
            historyTokens.clear();
        }
    }

    private List<String> answer(String question) {
        List<String> words = new ArrayList<>(Arrays.asList("You", "said:"));
        words.addAll(Arrays.asList(question.trim().split("\\s+")));
        return words.subList(0, Math.max(1, Math.min(words.size(), config.maxToken)));
    }

    /** Returns the prompt's tokens (the remembered turns and the question), then keeps this turn. */
    private int remember(String question, int answerTokens) {
        // Tokens here are whitespace-separated words, not the model tokenizer's counts that the
        // SDK reports.
        int questionTokens = question.trim().split("\\s+").length;
        synchronized (historyTokens) {
            int prompt = questionTokens;
            for (int t : historyTokens) {
                prompt += t;
            }
            if (memory != null) {
                historyTokens.addLast(questionTokens + answerTokens);
                int total = 0;
                for (int t : historyTokens) {
                    total += t;
                }
                while (!historyTokens.isEmpty()
                        && (memory.byTokens ? total > memory.size : historyTokens.size() > memory.size)) {
                    total -= historyTokens.removeFirst();
                }
            }
            return prompt;
        }
    }
}
