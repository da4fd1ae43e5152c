/*
 * Stand-in for the Sunmi dual-screen (DS) kernel SDK, which talks to the customer screen of a
 * Sunmi T1 host and cannot be had here. It keeps the callbacks it is given; with no second screen
 * attached it never connects and receives nothing.
 */
package sunmi.ds;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;

public class DSKernel {
    private IConnectionCallback connectionCallback;
    private final List<IReceiveCallback> receiveCallbacks = new ArrayList<>();

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    public void init(Context context, IConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    public void addReceiveCallback(IReceiveCallback callback) {
        receiveCallbacks.add(callback);
    }
}
