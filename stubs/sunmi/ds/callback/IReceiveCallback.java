/*
 * Stand-in for the Sunmi dual-screen SDK's receive callback (see sunmi.ds.DSKernel).
 */
package sunmi.ds.callback;

import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;

public interface IReceiveCallback {
    void onReceiveData(DSData data);

    void onReceiveFile(DSFile file);

    void onReceiveFiles(DSFiles files);

    void onReceiveCMD(DSData data);
}
