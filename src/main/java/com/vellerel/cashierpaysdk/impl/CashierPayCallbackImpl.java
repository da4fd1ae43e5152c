/*
 * Binds to the cashier service by turning a fixed action and package into an explicit intent, but
 * only after the target package's signature MD5 matches one of two accepted values. The outcome is
 * reported through an OnServiceConnectListener. The same object is also the AIDL result callback
 * handed to the remote service. Its onSuccess and onFailure do nothing here and are overridden by
 * callers. The expected order is bindService, use the CashierPay passed to onServiceConnect, then
 * unbindService once a result arrives.
 */
package com.vellerel.cashierpaysdk.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vellerel.cashierpay.aidl.upperapp.CashierPay;
import com.vellerel.cashierpay.aidl.upperapp.OnResultsListener;
import com.vellerel.cashierpaysdk.util.AppUtil;
import com.vellerel.cashierpaysdk.util.LogUtil;

/**
 * 收银台支付回调
 */
public class CashierPayCallbackImpl extends OnResultsListener.Stub
{

    /**
     * Every path that calls this listener sets it back to null right afterwards, so each
     * bindService produces at most one notification. As a result, a disconnect that follows a
     * connect is never reported.
     */
    private OnServiceConnectListener mListener;

    private Context mContext = null;

    /**
     * Stays null until bindService has passed the intent and signature checks; unbindService
     * relies on it to know whether there is anything to release.
     */
    private ServiceConnection mConn = null;

    /**
     * 构造创建新的绑定服务连接对象
     * 
     * @param context
     *            上下文对象
     */
    public CashierPayCallbackImpl(Context context)
    {
        mContext = context;
    }

    /**
     * 绑定服务
     */
    public void bindService(OnServiceConnectListener listener)
    {
	LogUtil.i("start bind service listener="+listener);
        mListener = listener;
        Intent intent = new Intent();
        intent.setAction("com.vellerel.cashierpay.SERVICE");
        intent.setPackage("com.vellerel.cashierpay");
        // A null explicit intent is treated as a bind failure and reported with an empty message,
        // before any signature check runs.
        intent = AppUtil.getExplicitIntent(mContext, intent);
        if(intent == null)
        {
            if(mListener!=null)
            {
                mListener.onServiceBindFailure("");
                mListener=null;
            }
            return;
        }

	// TextUtils.isEmpty covers both null and empty, so a missing signature also fails the bind
	// before any connection is attempted.
	String checkMd5 = AppUtil.getSignatureMd5(mContext, "com.vellerel.cashierpay");
	if(TextUtils.isEmpty(checkMd5))
	{
	    if(mListener!=null)
	    {
		mListener.onServiceBindFailure("收银台权限检查失败");
		mListener=null;
	    }
	    return;
	}

	// Only the two accepted values let the bind go ahead. Any other signature gets the same
	// failure message as an unreadable one.
	if(!checkMd5.equals("423EDFF6B5159B1B8E30B867E6ADE8CB") && !checkMd5.equals("D7F67B40EF76629A6FDA28611AC75806"))
	{
	    if(mListener!=null)
	    {
		mListener.onServiceBindFailure("收银台权限检查失败");
		mListener=null;
	    }
	    return;
	}

        mConn = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
		LogUtil.e("onServiceDisconnected");
                if(mListener!=null)
                {
		    LogUtil.e("mListener.onServiceDisConnect()");
                    mListener.onServiceDisConnect();//服务断开
                    LogUtil.e("mListener.onServiceDisConnect() ok");
                    mListener=null;
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
		LogUtil.e("onServiceConnected");
                // A null binder is passed on as a null CashierPay, which the listener contract
                // treats as service not found.
                CashierPay cashierPay = null;
                if (service != null)
                {
                    cashierPay = CashierPay.Stub.asInterface(service);
                }

                if(mListener!=null)
                {
		    LogUtil.e("mListener.onServiceConnect(cashierPay)");
                    mListener.onServiceConnect(cashierPay);//找不到对应服务，或者已连接上找到对应服务
		    LogUtil.e("mListener.onServiceConnect(cashierPay) ok");
                    mListener=null;
                }
            }
        };
	// BIND_AUTO_CREATE starts the service if it is not running. Binding through the application
	// context means unbindService must use that same context. On a false return the system will
	// not call mConn, so the failure has to be reported here.
	boolean ret = mContext.getApplicationContext().bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	if(!ret)
	{
	    if(mListener!=null)
	    {
		mListener.onServiceBindFailure("绑定收银台服务失败");
		mListener=null;
	    }
	}
    }

    /**
     * 成功
     */
    @Override
    public void onSuccess(Bundle resultBundle) throws RemoteException
    {
    }

    /**
     * 失败
     */
    @Override
    public void onFailure(Bundle resultBundle) throws RemoteException
    {
    }

    /**
     * 断开服务
     */
    public void unbindService()
    {
        LogUtil.e("in unbindService");
        // Returns early when the object was never bound or was already unbound, so calling it
        // twice does nothing the second time.
        if(mContext == null)
        {
            return;
        }
        if(mConn == null)
        {
            return;
        }
        try
        {
            LogUtil.e("unbindService");
            // Uses the application context because the connection was registered there in
            // bindService.
            mContext.getApplicationContext().unbindService(mConn);
            LogUtil.e("unbindService ok");
            mConn = null;
            mContext = null;
        }
        catch (IllegalArgumentException e)
	{
            // The framework throws IllegalArgumentException when the connection is not registered.
            // State is cleared the same way on this path, so the object ends up unbound in both
            // cases.
            LogUtil.e("unbindService IllegalArgumentException "+e);
            mConn = null;
            mContext = null;
        }
    }

    /**
     * 绑定服务监听器
     */
    public static interface OnServiceConnectListener
    {

        /**
         * 服务连接成功，找不到服务时参数为null
         * 
         * @param cashierPay
         */
        void onServiceConnect(CashierPay cashierPay);

        /**
         * 服务断开连接
         */
        void onServiceDisConnect();

        /**
         * 当服务绑定失败时调用该方法
         * 
         * @param msg
         *            错误消息
         */
        void onServiceBindFailure(String msg);
    }
}
