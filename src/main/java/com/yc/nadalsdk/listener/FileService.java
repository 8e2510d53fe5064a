/*
 * Groups three file callback contracts: MultiCallback covers listing, per-file start, progress and
 * completion, and its onStart returns a File for each named file; TransferCallback reports
 * progress with a file index; Callback reports one offset against a total.
 */
package com.yc.nadalsdk.listener;

import java.io.File;

public interface FileService {
    interface MultiCallback {
        File onStart(String fileName);
        void onProgress(String fileName, int packageSize, int allPackageSize);
        void onFound(String[] files);
        void onCompleted(String fileName);
        void onFail(int errorCode, Throwable throwable);
    }

    interface TransferCallback {
        void onProgress(int fileIndex, int offset, int all);
        void onCompleted();
        void onFail(int errorCode, Throwable throwable);
    }

    interface Callback {
        void onProgress(int offset, int all);
        void onCompleted();
        void onFail(int errorCode, Throwable throwable);
    }
}
