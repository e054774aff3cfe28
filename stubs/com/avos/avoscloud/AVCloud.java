// Stand-in for LeanCloud's AVCloud (not served by any registry): there is no cloud code here, so every
// function call answers AVException SCRIPT_ERROR.
package com.avos.avoscloud;

import java.util.Map;

public class AVCloud {
    public static <T> T callFunction(String name, Map<String, ?> params) throws AVException {
        throw new AVException(AVException.SCRIPT_ERROR, "No cloud function '" + name + "' in the local store.");
    }

    public static <T> void callFunctionInBackground(final String name, final Map<String, ?> params, final FunctionCallback<T> callback) {
        new AVTask<T>() {
            @Override
            T run() throws AVException {
                return callFunction(name, params);
            }

            @Override
            void deliver(T result, AVException e) {
                if (callback != null) callback.done(result, e);
            }
        }.start();
    }
}
