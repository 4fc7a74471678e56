/*
 * Connects to a remote game service through an Android bound-service connection and passes queries
 * and updates on to it. bind stores the listener and starts binding. The connection object then
 * sets or clears the shared service field and tells the listener. On connect, the callback binder
 * is registered and status reporting is switched on, after which callbackStub passes each status
 * string to the stored status listener. Every remote call catches failures, and a dead remote
 * clears service, so later calls return null or do nothing until the next connect.
 */
package com.belmeno.mgpa.vendor.bridge.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.belmeno.mgpa.vendor.bridge.BridgeListener;
import com.belmeno.mgpa.vendor.bridge.ServiceType;
import com.belmeno.mgpa.vendor.bridge.StatusListener;
import com.belmeno.mgpa.vendor.bridge.aidl.ICosaCallback;
import com.belmeno.mgpa.vendor.bridge.aidl.ICosaService;

public class CosaServiceConnector extends VendorBridgeBase
{
    /**
     * Null whenever no connection is held. Only onServiceConnected sets it; disconnect events or a
     * DeadObjectException in any call clear it, and every method checks it before use.
     */
    private  ICosaService   service        = null;
    private  BridgeListener listener       = null;
    private StatusListener statusListener = null;

    /**
     * 游戏服务回调函数
     */
    private final ICosaCallback callbackStub = new ICosaCallback.CallbackStub()
    {
        // statusListener is read when each event arrives, so a listener set or replaced after
        // connecting still gets later events; events that arrive with no listener set are dropped.
        @Override
        public void onGameStatusChanged(String  x){
            if (statusListener!=null){
                statusListener.onStatusChanged(x);
            }
        }
    };

    /**************************************************************************************************/
    // 服务连接事件
    /**************************************************************************************************/
    private final ServiceConnection connection = new ServiceConnection()
    {
        // Each of the three failure events clears service before notifying, so queries made from
        // the listener's onDisconnected already see no connection.
        @Override
        public void onBindingDied(ComponentName name)
        {
            service = null;

            if (listener != null)
                listener.onDisconnected();
        }
        @Override
        public void onNullBinding(ComponentName name)
        {
            service = null;

            if (listener != null)
                listener.onDisconnected();
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder)
        {
            // Order matters here: the callback binder is registered first, status reporting is
            // enabled next, and the listener hears onConnected last, once the service is ready for
            // queries.
            service = ICosaService.ServiceStub.asInterface(iBinder);
            checkPackage();
            // A status listener registered before the connection arrived is enabled now.
            if (statusListener != null)
                registerStatusListener(statusListener);

            if (listener != null)
                listener.onConnected(ServiceType.COSASERVICE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            service = null;

            if (listener != null)
                listener.onDisconnected();
        }

    };

    /**
     * Registers callbackStub's binder with the remote service and returns the service's answer. It
     * returns false when not connected or on any remote failure, and a dead remote also clears
     * service.
     */
    private boolean checkPackage(){
        if (service != null)
        {
            try
            {
                return service.registerCallback(this.callbackStub.asBinder());
            }catch (DeadObjectException e) {
                service = null;
            }catch (Throwable  e) {
            }
        }
        return  false;
    }

    /**************************************************************************************************/
    // 获取版本号
    /**************************************************************************************************/
    @Override
    public String getVersion()
    {
        if (service == null)
            return null;

        try
        {
            // The remote version gets the fixed suffix ":4.1", so a remote version of "2" is
            // returned as "2:4.1"; a null from the remote becomes "null:4.1" by string
            // concatenation.
            return (service.getVersion() + ":4.1");
        }catch (DeadObjectException e) {
            service = null;
        }catch (Throwable  e) {
        }

        return null;
    }
    /**************************************************************************************************/
    // 获取游戏包名
    /**************************************************************************************************/
    @Override
    public String getCurrentPackage()
    {
        if (service == null)
            return null;

        try
        {
            return service.getCurrentPackage();
        }
        catch (DeadObjectException e) {
            service = null;
        }catch (Throwable  e) {
        }

        return null;
    }

    /**************************************************************************************************/
    // 获取游戏信息
    /**************************************************************************************************/
    @Override
    public String getGameInfo(String packageName)
    {
        if (service == null)
            return null;

        try
        {
            return service.getGameInfo(packageName);
        }catch (DeadObjectException e) {
            service = null;
        }catch (Throwable  e) {
        }

        return null;
    }

    /**************************************************************************************************/
    // 设置游戏状态监听回调
    /**************************************************************************************************/
    @Override
    public void registerStatusListener(StatusListener statusListener)
    {
        // The listener is kept even when not connected. enableStatusCallback is sent if a service
        // is held right now, and otherwise by onServiceConnected when it arrives.
        this.statusListener = statusListener;
        if (service != null)
        {
            try
            {
                service.enableStatusCallback();
            }catch (DeadObjectException e) {
                service = null;
            }catch (Throwable  e) {
            }
        }
    }
    /**************************************************************************************************/
    // 更新游戏信息
    /**************************************************************************************************/
    @Override
    public void updateGameInfo(String packageName)
    {
        // Failures are swallowed here, so the caller cannot tell whether the update reached the
        // service.
        if (service != null)
        {
            try
            {
                service.updateGameInfo(packageName);
            }catch (DeadObjectException e) {
                service = null;
            }catch (Throwable  e) {
            }
        }
    }
    /**************************************************************************************************/
    // 绑定游戏服务
    /**************************************************************************************************/
    public boolean bind(Context context, BridgeListener listener)
    {
        if (context == null)
            return false;
        if (listener == null)
            return false;

        // Stored before binding so the connection callbacks, which arrive later, can report to it;
        // it stays set even when binding fails.
        this.listener = listener;
        // oplus cosa bind
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.oplus.cosa", "com.oplus.cosa.gamemanagersdk.CosaGameSdkService"));
        try {
            // A true result only means binding has started; the service itself arrives later
            // through onServiceConnected. BIND_AUTO_CREATE starts the service if it is not
            // running, and any exception thrown by binding is reported as false.
            boolean flag=context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
