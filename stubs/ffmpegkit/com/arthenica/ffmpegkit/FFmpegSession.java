package com.arthenica.ffmpegkit;

/**
 * Replacement for FFmpegKit's FFmpegSession: one finished ffmpeg run and its return code, null
 * when ffmpeg could not be started.
 */
public class FFmpegSession {

    private final ReturnCode returnCode;

    FFmpegSession(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }
}
