// Stand-in for the SK store's in-app purchase plugin. No store is reached: a purchase-check
// command is answered "0000" with the command's product at validity 0, unless a test's own call
// sets a validity or an error. Answers arrive later on the main thread, as the store's do.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;

public class IapPlugin {
    /** Set by tests only. */
    public static int validity = 0;
    /** Set by tests only: when not null, every command is answered with this error code. */
    public static String errorCode = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean exited = false;

    public static abstract class AbsRequestCallback {
        public abstract void onError(String cmd, String msg, String arg);

        protected abstract void onResponse(Response response);
    }

    private IapPlugin() {
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public void sendCommandRequest(final String command, final AbsRequestCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (exited) {
                    return;
                }
                if (errorCode != null) {
                    callback.onError(command, errorCode, "");
                    return;
                }
                Response response = new Response();
                response.result.code = "0000";
                response.result.product = new ArrayList<Response.Product>();
                Response.Product product = new Response.Product();
                product.id = command.substring(command.lastIndexOf('|') + 1);
                product.validity = validity;
                response.result.product.add(product);
                callback.onResponse(response);
            }
        });
    }

    public void exit() {
        exited = true;
    }
}
