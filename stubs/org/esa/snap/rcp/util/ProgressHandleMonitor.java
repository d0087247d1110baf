// Plain stand-in for the desktop host's progress monitor, which is not rebuilt: it drives a real
// NetBeans progress handle.
package org.esa.snap.rcp.util;

import org.netbeans.api.progress.ProgressHandle;

public class ProgressHandleMonitor {

    private final ProgressHandle progressHandle;
    private int work = 0;

    private ProgressHandleMonitor(ProgressHandle progressHandle) {
        this.progressHandle = progressHandle;
    }

    public static ProgressHandleMonitor create(String displayName) {
        return new ProgressHandleMonitor(ProgressHandle.createHandle(displayName));
    }

    public ProgressHandle getProgressHandle() {
        return progressHandle;
    }

    public void beginTask(String taskName, int totalWork) {
        progressHandle.start(totalWork);
        progressHandle.progress(taskName);
    }

    public void worked(int worked) {
        work += worked;
        progressHandle.progress(work);
    }

    public void done() {
        progressHandle.finish();
    }
}
