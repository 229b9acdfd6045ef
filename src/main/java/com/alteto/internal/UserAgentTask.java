/*
 * Sends the user-agent string held in UserAgent.userAgent to the plugin under the given callback
 * id. The value is read when the task runs, not when it is constructed.
 */
package com.alteto.internal;

import com.alteto.nativeplugin.Plugin;
import com.alteto.nativeplugin.UserAgent;

public final class UserAgentTask implements Runnable {
    public final int               callbackId;

    public UserAgentTask(int callbackId) {
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        Plugin.SendMessage("UserAgent", callbackId, UserAgent.userAgent);
    }
}
