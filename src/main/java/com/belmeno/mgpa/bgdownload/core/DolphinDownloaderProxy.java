/*
 * Wraps a downloader library that is reached only by reflection, behind one lazily built, shared
 * instance. The constructor looks up the library's singleton and its observer type; initSuccess
 * becomes true only if both are found, and any Throwable leaves it false. Each public call returns
 * early when init failed and catches and logs any Throwable from the reflective call, so callers
 * never see library errors. pollCallback answers false in both of those cases.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.strategy.dolphin.DolphinObserver4TGPA;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;

class DolphinDownloaderProxy {
  private static final String TAG = "TGPA-DolphinPDProxy";
  /**
   * volatile makes the double-checked lock in getInstance publish a fully built instance to other
   * threads.
   */
  private static volatile DolphinDownloaderProxy instance;

  private Object dolphinObject = null;
  private Class<?> dolphinCallbackClass = null;
  private boolean initSuccess = false;

  private DolphinDownloaderProxy() {
    initReflection();
  }

  private void initReflection() {
    try {
       // getInstance is invoked on the library class to obtain its own singleton, which every
       // later call targets.
       dolphinObject = Reflect.onClass("com.tsf4g.apollo.dolphin4tgpa.Dolphin4TGPA").call("getInstance").get();
       dolphinCallbackClass = Reflect.onClass("com.tsf4g.apollo.dolphin4tgpa.DolphinObserver4TGPA").get();
       // Both lookups must succeed; if the first throws, the second is skipped and initSuccess
       // stays false.
       initSuccess = dolphinObject != null && dolphinCallbackClass != null;
    } catch (Throwable e) {
      LogUtil.error("[DolphinDownloaderProxy] init exception!: ", e);
    }

    LogUtil.d(TAG, "[checkDolphinDownloader]: mDolphinObject: " + dolphinObject + " mDolphinCallback: "
        + dolphinCallbackClass + " mInitSuccess: " + initSuccess);
  }

  public static DolphinDownloaderProxy getInstance() {
    if (instance == null) {
      synchronized (DolphinDownloaderProxy.class) {
        if (instance == null) {
          instance = new DolphinDownloaderProxy();
        }
      }
    }
    return instance;
  }

  public void setLogLevel(int logLevel) {
    if (!initSuccess) {
      return;
    }
    try {
      Reflect.on(dolphinObject).call("setLogLevel", logLevel);
    } catch (Throwable e) {
      LogUtil.error("[setLogLevel] observer invoke exception!", e);
    }
  }

  public void notifyCreate(Service service) {
    if (!initSuccess) {
      return;
    }
    try {
      Reflect.on(dolphinObject).call("onCreate", service);
    } catch (Throwable e) {
      LogUtil.error("[DolphinDownloaderProxy] onCreate invoke exception!", e);
    }
  }

  public void setObserver(DolphinObserver4TGPA observer) {
    if (!initSuccess) {
      return;
    }
    if (observer == null) {
      return;
    }
    try {
      // The local observer is adapted into an object of the library's observer type, so the
      // library can call it without knowing this module's interface.
      Object dolphinCallbackProxy = Reflect.on(observer).as(dolphinCallbackClass);
      Reflect.on(dolphinObject).call("setDolphinObserver", dolphinCallbackProxy);
    } catch (Throwable e) {
      LogUtil.error("[DolphinDownloaderProxy] observer invoke exception!", e);
    }
  }

  public boolean isInitSuccess() {
    return initSuccess;
  }

  public void notifyDestroy() {
    if (!initSuccess) {
      return;
    }
    try {
      Reflect.on(dolphinObject).call("onDestroy");
    } catch (Throwable e) {
      LogUtil.error("[DolphinDownloaderProxy] onDestroy invoke exception!", e);
    }
  }

  public boolean pollCallback() {
    if (!initSuccess) {
      return false;
    }
    try {
      // A non-Boolean or null result throws on the cast or unboxing; that is caught and the method
      // returns false, which ends the caller's poll loop.
      return (Boolean) Reflect.on(dolphinObject).call("pollCallback").get();
    } catch (Throwable e) {
      LogUtil.error("[DolphinDownloaderProxy] pollCallback invoke exception!", e);
    }

    return false;
  }

  public void startDolphin() {
    if (!initSuccess) {
        return;
    }
    try {
      Reflect.on(dolphinObject).call("startDolphin");
    } catch (Throwable e) {
      LogUtil.error("[DolphinDownloaderProxy] startDolphin invoke exception!", e);
    }
  }

  public void stopDolphin() {
      if (!initSuccess) {
        return;
      }
      try {
          Reflect.on(dolphinObject).call("stopDolphin");
      } catch (Throwable e) {
          LogUtil.error("[DolphinDownloaderProxy] startDolphin invoke exception!", e);
      }
  }
}
