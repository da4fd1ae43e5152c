/*
 * Offers three static entry points, init, callPay and callface, which all run the same flow
 * against the cashier service. Each one rejects null arguments with SDKException, then builds an
 * anonymous CashierPayCallbackImpl whose onSuccess and onFailure unbind and forward to the
 * caller's OnPayListener, and then binds. Once connected, the request bundle is stamped with the
 * calling app's name, package and version plus the SDK version. It is then sent to the remote
 * method, with the impl as the result callback. Lookup, bind and RemoteException failures become
 * failure bundles on the same OnPayListener.
 */
package com.vellerel.cashierpaysdk.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.vellerel.cashierpay.aidl.upperapp.CashierPay;
import com.vellerel.cashierpaysdk.constant.FrameworkConst;
import com.vellerel.cashierpaysdk.exception.SDKException;
import com.vellerel.cashierpaysdk.impl.CashierPayCallbackImpl;
import com.vellerel.cashierpaysdk.util.AppUtil;
import com.vellerel.cashierpaysdk.util.BundleHelper;
import com.vellerel.cashierpaysdk.util.LogUtil;
import com.vellerel.cashierpaysdk.util.PospalUtil;

/**
 * 支付服务统一调用类
 */
public class CashierPayManager {
    /**
     * SDK 版本号
     */
    static final private int i_sdkVersionCode = 24;

    /**
     * 服务回调
     */
    public static interface OnPayListener {

        /**
         * 成功
         * 
         * @param resultBundle
         *            返回的参数
         */
        void onSuccess(Bundle resultBundle);

        /**
         * 失败
         * 
         * @param resultBundle
         *            返回的参数
         */
        void onFailure(Bundle resultBundle);
    }
    /**
     * 提前初始化
     * @param context
     * @param bundle
     * @param listener
     */
    static public void init(Context context,Bundle bundle, final OnPayListener listener) throws SDKException 
    {
        // Turns SDK logging on; callface does the same, while callPay leaves the logging setting
        // as it is.
        LogUtil.getInstance(context).setOpenLog(true);
	if(context == null)
	{
	    LogUtil.e("context is null");
	    throw new SDKException("Context can not be null !");
	}
	if(listener == null)
	{
	    LogUtil.e("listener is null");
	    throw new SDKException("Listener can not be null !");
	}

	// Final copies let the anonymous classes below capture the arguments.
	final Context context_f = context;
	final OnPayListener listener_f = listener;
	final Bundle bundle_f = bundle;
        // This impl is both the bind helper and the AIDL callback passed to cashierPay.init. Its
        // onSuccess and onFailure are invoked from the remote side over Binder, not by the bind
        // listener.
        final CashierPayCallbackImpl impl = new CashierPayCallbackImpl(context){
            @Override
            public void onSuccess(Bundle resultBundle) throws RemoteException {
                // Releases the connection before control passes to caller code, since a remote
                // result ends this exchange.
                unbindService();
                // A bundle from another process needs a class loader that knows the app's classes
                // before its Parcelable values are read. The result is then run through
                // handleInitrResultParams before the caller sees it.
                resultBundle.setClassLoader(context_f.getClassLoader());
                PospalUtil.handleInitrResultParams(context_f,resultBundle);
                listener_f.onSuccess(resultBundle);
                LogUtil.e("succ erp callback");
            }

            @Override
            public void onFailure(Bundle resultBundle) throws RemoteException {
                unbindService();
                listener_f.onFailure(resultBundle);
                LogUtil.e("fail erp callback");
            }
        };

        impl.bindService(new CashierPayCallbackImpl.OnServiceConnectListener() {
            @Override
            public void onServiceDisConnect() {
                // Disconnects are only logged and the caller is not told. This is reached only
                // while the bind listener is still registered, that is, before any connect or
                // failure report.
                LogUtil.e("service disconnect");
            }

            @Override
            public void onServiceConnect(CashierPay cashierPay) {
                // Null means no CashierPay interface came through the bind. The connection is
                // released and the case is reported as no pay service.
                if(cashierPay == null) {
                    impl.unbindService();
                    listener_f.onFailure(BundleHelper.getFaiureBundle(FrameworkConst.RESULT_CODE_APP_CODE_NO_PAYSERVICE, "未找到收银台服务，请检查本地是否已下载安装"));
                    LogUtil.e("未找到收银台服务，请检查本地是否已下载安装");
                }
                else
                {
                    try {
                        // Writes into the caller's own Bundle object, so these keys remain in it
                        // after the call.
                        bundle_f.putString("i_appName", AppUtil.getAppName(context_f));
                        bundle_f.putString("i_appPackageName", AppUtil.getPackageName(context_f));
                        bundle_f.putInt("i_appVersionCode", AppUtil.getVersionCode(context_f));
                        bundle_f.putString("i_appVersionName", AppUtil.getVersionName(context_f));
                        bundle_f.putInt("i_sdkVersionCode", i_sdkVersionCode);

                        LogUtil.e("erp init");
                        // The remote init answers later through impl.onSuccess or impl.onFailure.
                        cashierPay.init(bundle_f, impl);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        impl.unbindService();
                        // After unbinding, the RemoteException is reported with the unknown-result
                        // code rather than as a plain failure.
                        listener_f.onFailure(BundleHelper.getFaiureBundle(FrameworkConst.RESULT_CODE_PAY_UNKNOWN, "程序异常，交易结果未知"));
                        LogUtil.e("程序异常，交易结果未知");
                    }
                }
            }

            @Override
            public void onServiceBindFailure(String s) {
		LogUtil.e("服务绑定失败-"+s);
                // Passes on the reason given by bindService, which is empty when no explicit
                // intent was found, after a two-character "<<" prefix. callPay uses three and
                // callface four.
                listener_f.onFailure(BundleHelper.getFaiureBundle(FrameworkConst.RESULT_CODE_APP_CODE_NO_PAYSERVICE, "服务处理中<<"+s));
            }
        });
    }

    /**
     * 调用收银台支付接口
     * @param context
     * @param bundle
     * @param listener
     * @throws SDKException
     */
    public static void callPay(final Context context, final Bundle bundle, final OnPayListener listener) throws SDKException
    {
	// Logging here follows whatever setting is already in place, because callPay does not enable
	// it.
	LogUtil.i("start call pay context="+context+" bundle="+bundle);
        if(context == null)
        {
	    LogUtil.e("context is null");
            throw new SDKException("Context can not be null !");
        }
        if(bundle == null)
        {
	    LogUtil.e("bundle is null");
            throw new SDKException("Bundle can not be null !");
        }
        if(listener == null)
        {
	    LogUtil.e("listener is null");
            throw new SDKException("Listener can not be null !");
        }

        // Same pattern as init, but a successful result only gets the app's class loader and is
        // passed on without extra processing.
        final CashierPayCallbackImpl impl = new CashierPayCallbackImpl(context){
            @Override
            public void onSuccess(Bundle resultBundle) throws RemoteException
	    {
		unbindService();
                resultBundle.setClassLoader(context.getClassLoader());
                listener.onSuccess(resultBundle);
		LogUtil.e("succ erp callback");
            }

            @Override
            public void onFailure(Bundle resultBundle) throws RemoteException
	    {
		unbindService();
                listener.onFailure(resultBundle);
		LogUtil.e("fail erp callback");
            }
        };
        impl.bindService(new CashierPayCallbackImpl.OnServiceConnectListener() {
            @Override
            public void onServiceDisConnect()
	    {
		LogUtil.e("service disconnect");
            }

            @Override
            public void onServiceConnect(CashierPay payService){

                if(payService == null)
		{
		    impl.unbindService();
		    LogUtil.e("未找到收银台服务，请检查本地是否已下载安装");
		    listener.onFailure(BundleHelper.getFaiureBundle(FrameworkConst.RESULT_CODE_APP_CODE_NO_PAYSERVICE, "未找到收银台服务，请检查本地是否已下载安装"));
                }
		else
		{
		    try
		    {
			bundle.putString("i_appName", AppUtil.getAppName(context));
    			bundle.putString("i_appPackageName", AppUtil.getPackageName(context));
    			bundle.putInt("i_appVersionCode", AppUtil.getVersionCode(context));
			bundle.putString("i_appVersionName", AppUtil.getVersionName(context));
			bundle.putInt("i_sdkVersionCode", i_sdkVersionCode);                 

    			// Runs after the identity keys are added and just before the remote call, so
    			// handleRefundParams works on the final request bundle.
    			PospalUtil.handleRefundParams(context,bundle);

			LogUtil.e("erp callpay");
			// The outcome arrives later on impl; a normal return only means the Binder call itself
			// completed.
			payService.callPay(bundle, impl);
			LogUtil.e("erp callpay ok");
		    }
		    catch (RemoteException e)
		    {
			e.printStackTrace();
			impl.unbindService();
			listener.onFailure(BundleHelper.getFaiureBundle(FrameworkConst.RESULT_CODE_PAY_UNKNOWN, "程序异常，交易结果未知"));
		    }

                }
            }

            @Override
            public void onServiceBindFailure(String s) {
		LogUtil.e("服务绑定失败-"+s);
                // Same as init, except the prefix is three '<' characters.
                listener.onFailure(BundleHelper.getFaiureBundle(FrameworkConst.RESULT_CODE_APP_CODE_NO_PAYSERVICE, "服务处理中<<<"+s));
            }
        });
    }
    /**
     * 调用收银台人脸识别接口
     * @param context
     * @param bundle
     * @param listener
     * @throws SDKException
     */
    static public void callface(final Context context, final Bundle bundle, final OnPayListener listener) throws SDKException
    {
        LogUtil.getInstance(context).setOpenLog(true);
	LogUtil.i("start call face context="+context+" bundle="+bundle);
        if(context == null)
        {
	    LogUtil.e("context is null");
            throw new SDKException("Context can not be null !");
        }
        if(bundle == null)
        {
	    LogUtil.e("bundle is null");
            throw new SDKException("Bundle can not be null !");
        }
        if(listener == null)
        {
	    LogUtil.e("listener is null");
            throw new SDKException("Listener can not be null !");
        }

        // Results are forwarded without setting a class loader or post-processing, unlike init and
        // callPay.
        final CashierPayCallbackImpl impl = new CashierPayCallbackImpl(context){
            @Override
            public void onSuccess(Bundle resultBundle) throws RemoteException {
                unbindService();
                listener.onSuccess(resultBundle);
                LogUtil.e("succ erp callback");
            }

            @Override
            public void onFailure(Bundle resultBundle) throws RemoteException {
                unbindService();
                listener.onFailure(resultBundle);
                LogUtil.e("fail erp callback");
            }
        };
        impl.bindService(new CashierPayCallbackImpl.OnServiceConnectListener() {
            @Override
            public void onServiceDisConnect() {
            }

            @Override
            public void onServiceConnect(CashierPay payService){

                if(payService == null){
                    impl.unbindService();
                    LogUtil.e("未找到收银台服务，请检查本地是否已下载");
                    listener.onFailure(BundleHelper.getFaiureBundle(FrameworkConst.RESULT_CODE_APP_CODE_NO_PAYSERVICE, "找不到收银台服务，请检查本地是否已下载"));
                } else {
                    try {
			LogUtil.e("call facepay bundle="+bundle+" payservice="+impl);
			bundle.putString("i_appName", AppUtil.getAppName(context));
    			bundle.putString("i_appPackageName", AppUtil.getPackageName(context));
    			bundle.putInt("i_appVersionCode", AppUtil.getVersionCode(context));
			bundle.putString("i_appVersionName", AppUtil.getVersionName(context));
			bundle.putInt("i_sdkVersionCode", i_sdkVersionCode);                       
			// callFacePay also returns an int right away. A 0 is reported as a failure with code
			// "-100", while any other value waits for impl's callback.
			int result = payService.callFacePay(bundle, impl);
			if(result == 0)
			{
			    LogUtil.e("调用人脸识别模块失败 ");
			    listener.onFailure(BundleHelper.getFaiureBundle("-100", "调用人脸识别模块失败"));
			}
                    } catch (RemoteException e) {
			LogUtil.e("callface "+e.toString());
			impl.unbindService();
			// A RemoteException also maps to "-100", with the exception text appended to the
			// message.
			listener.onFailure(BundleHelper.getFaiureBundle("-100", "调用人脸识别模块失败 "+e.toString()));
                    }
                }
            }

            @Override
            public void onServiceBindFailure(String s) {
		LogUtil.e("未找到收银台服务，请检查本地是否已下载");
                // Unlike the other entry points, the reason from bindService is dropped, and only
                // the four-character prefix is sent.
                listener.onFailure(BundleHelper.getFaiureBundle(FrameworkConst.RESULT_CODE_APP_CODE_NO_PAYSERVICE, "服务处理中<<<<"));
            }
        });
    }
}
