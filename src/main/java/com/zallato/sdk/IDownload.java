/*
 * Contract for a download plugin, which reports by method name which calls it handles.
 */
package com.zallato.sdk;

/**
 * A download plugin (config type 6).
 */
public interface IDownload {

    void download(String downUrl, boolean supportBreakpoint, boolean showConfirmDialog);

    boolean isSupportMethod(String methodName);
}
