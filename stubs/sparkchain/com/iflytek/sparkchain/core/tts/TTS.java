package com.iflytek.sparkchain.core.tts;

/** SparkChain stand-in: the result and error types of speech synthesis. */
public class TTS {

    public static class TTSResult {
        public byte[] data;
        public int status;
    }

    public static class TTSError {
        public int code;
        public String errMsg;
    }
}
