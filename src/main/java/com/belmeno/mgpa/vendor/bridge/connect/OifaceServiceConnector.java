/*
 * Reaches a system service registered under the name "oiface" by looking it up with reflection
 * through ServiceManager, instead of through a bound-service connection. bind does the lookup and
 * callback registration synchronously and reports the result to the listener before returning. The
 * shared service field is cleared when a remote call hits a DeadObjectException; after that,
 * queries return null or do nothing until bind runs again. Status events reach the stored status
 * listener through callbackStub.
 */
package com.belmeno.mgpa.vendor.bridge.connect;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.belmeno.mgpa.vendor.bridge.BridgeListener;
import com.belmeno.mgpa.vendor.bridge.ServiceType;
import com.belmeno.mgpa.vendor.bridge.StatusListener;
import com.belmeno.mgpa.vendor.bridge.aidl.IGameInfoCallback;
import com.belmeno.mgpa.vendor.bridge.aidl.IOifaceService;

import java.lang.reflect.Method;

public class OifaceServiceConnector extends VendorBridgeBase
{
    private IOifaceService  service        = null;
    private BridgeListener listener       = null;
    private StatusListener statusListener = null;

    private final IGameInfoCallback callbackStub = new IGameInfoCallback.GameInfoCallbackStub()
    {

        // statusListener is read per event, so registerStatusListener works whether it is called
        // before or after bind.
        @Override
        public void onGameStatusChanged(String status)
        {
            if (statusListener!=null){
                statusListener.onStatusChanged(status);
            }
        }
    };

    /**
     * Returns true whenever the reflective calls do not throw, even if the lookup yields no
     * binder; the null check on service in registerCallback handles that case. setAccessible lifts
     * Java access checks on the looked-up method.
     */
    private boolean bindOiface()
    {
        try
        {
            Class sm = Class.forName("android.os.ServiceManager");
            Method checkService = sm.getDeclaredMethod("checkService", String.class);
            checkService.setAccessible(true);
            IBinder binder = (IBinder) checkService.invoke(null, "oiface");
            service = IOifaceService.OifaceServiceStub.asInterface(binder);


        }catch (Exception e)
        {
            return false;
        }

        return true;
    }


    /**
     * Registers callbackStub and then enables status reporting, and returns true only if both
     * remote calls succeed. A dead remote clears service and also yields false.
     */
    private boolean registerCallback(){
        if (service == null)
            return false;
        try {
            service.registerCallback(callbackStub);
            service.enableStatusCallback();
            return true;
        }
        catch (DeadObjectException e) {
            service = null;
        } catch (Throwable  e) {
            return false;
        }
        return false;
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
            // Uses the same ":4.1" suffix scheme as CosaServiceConnector: a remote version of "5"
            // becomes "5:4.1".
            return (service.getServiceVersion() + ":4.1");
        }catch (DeadObjectException e) {
            service = null;
        }  catch (Throwable  e) {
        }

        return null;
    }
    /**************************************************************************************************/
    // 获取游戏包名
    /**************************************************************************************************/
    @Override
    public String getCurrentPackage()
    {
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
        }  catch (Throwable  e) {
        }

        return null;
    }

    /**************************************************************************************************/
    // 设置游戏状态监听回调
    /**************************************************************************************************/
    @Override
    public void registerStatusListener(StatusListener statusListener)
    {
        // Only stores the listener and sends nothing to the service, because bind's
        // registerCallback has already enabled status reporting.
        this.statusListener = statusListener;
    }
    /**************************************************************************************************/
    // 更新游戏信息
    /**************************************************************************************************/
    @Override
    public void updateGameInfo(String packageName)
    {
        if (service == null)
            return;

        try
        {
            service.updateGameInfo(packageName);
        }
        catch (DeadObjectException e) {
            service = null;
        }  catch (Throwable  e) {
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

        this.listener = listener;
        // && short-circuits, so registration is skipped when the lookup fails, and the listener is
        // then told onDisconnected.
        boolean isSuccess = bindOiface() && registerCallback();

        // This is the only place the listener is called, so a remote that dies after bind is not
        // reported to it.
        if (isSuccess)
        {
            // oiface connected
            this.listener.onConnected(ServiceType.OIFACESERVICE);
            return true;
        }else
        {
            // oiface disconnected
            this.listener.onDisconnected();
            return false;
        }
    }

}
