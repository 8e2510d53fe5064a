package com.arthenica.ffmpegkit;

/**
 * Replacement for FFmpegKit's FFmpegSession: one finished ffmpeg run and its return code, null
 * when ffmpeg could not be started.
 */
public class FFmpegSession {

    private final String command;
    private final ReturnCode returnCode;

    FFmpegSession(String command, ReturnCode returnCode) {
        this.command = command;
        this.returnCode = returnCode;
    }

    public String getCommand() {
        return command;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }
}
