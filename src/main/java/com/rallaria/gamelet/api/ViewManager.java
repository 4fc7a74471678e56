/*
 * Keeps a process-wide registry of PxViewWrapper entries. Each entry pairs a PxView with a
 * generated viewId, its own listener, an optional appId and appPage, a position and size, and a
 * flag saying whether this class places and removes the view itself. Caller-owned views come from
 * createPxView and are tied to an app with bindAppIdAndPage; internal ones are registered with
 * internalMaintainView set, and createWindowWithUrlDelegate builds and attaches their PxView. The
 * private delegates find a wrapper by viewId or by app and page, then post the page work through
 * GameletUtil.callInMainThread, so their int result reports only the lookup. A second map groups
 * each app's views into an AppState so visibility can be set per app.
 */
package com.rallaria.gamelet.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronix.embedded.PxView;
import com.pelronix.embedded.PxViewListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class ViewManager {

    /**
     * Next viewId to hand out, starting at 1; generateViewId returns it and then increments, so
     * ids stay apart from the -1 not-found result of getViewIdFromListener until the int wraps.
     */
    static private int gIncreasingViewId = 1;

    /**
     * Single add and remove calls lock on the set itself, but iterating a synchronized set
     * requires holding its monitor explicitly, which is why every lookup wraps its loop in
     * synchronized (gPxViewWrapperSet).
     */
    static private final Set<PxViewWrapper> gPxViewWrapperSet = Collections.synchronizedSet(new HashSet<PxViewWrapper>());

    /**
     * Maps an appId to the AppState holding that app's bound views and visible flag;
     * unbindAppState removes entries that become empty, and closeAll clears the whole map.
     */
    static private final Map<String, AppState> gAppStateMap = Collections.synchronizedMap(new HashMap<String, AppState>());

    /**
     * Held weakly so the registry does not keep the Activity alive; get() can return null once it
     * is gone, which createWindowWithUrlDelegate checks.
     */
    static private WeakReference<Activity> gActivity;

    public ViewManager() {}

    static native private void NativeInitialize();

    static native private void NativeDeinitialize();

    /**
     * 绑定应用包和应用包启动页面
     * @param appId 应用包ID
     * @param appPage 应用包启动页面
     * @param pxView PxView对象
     */
    public static void bindAppIdAndPage(String appId, String appPage, View pxView) {
        // Matches by reference, so only the exact View returned by createPxView is bound; existing
        // appId and appPage are overwritten, and an unknown view leaves everything unchanged.
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.view == pxView) {
                    wrapper.appId = appId;
                    wrapper.appPage = appPage;
                    return;
                }
            }
        }
    }

    /**
     * 绑定App状态
     * @param appId 应用包ID
     * @param pxView PxView对象
     */
    public static void bindAppState(String appId, View pxView) {
        // The check and the put share the map lock, so two threads binding the first views of one
        // appId cannot create two AppState objects and lose a view.
        synchronized (gAppStateMap) {
            if (!gAppStateMap.containsKey(appId)) {
                AppState appState = new AppState();
                appState.addView(pxView);
                gAppStateMap.put(appId, appState);
            } else {
                gAppStateMap.get(appId).addView(pxView);
            }
        }
    }

    /**
     * 关闭所有页面
     */
    public static void closeAll() {
        Set<PxViewWrapper> internalMaintainViewWrappers = Collections.synchronizedSet(new HashSet<PxViewWrapper>());
        // Internal wrappers are collected here and removed after the loop, because removing from
        // the set while iterating it would throw ConcurrentModificationException.
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                // Views placed by this class are detached and dropped from the registry;
                // caller-owned views stay registered for reuse, only closed and unbound from their
                // app.
                if (wrapper.internalMaintainView) {
                    internalMaintainViewWrappers.add(wrapper);
                } else {
                    if (wrapper.view != null) {
                        wrapper.view.PageClose();
                    }
                    wrapper.unbindApp();
                }
            }
            for (PxViewWrapper wrapper : internalMaintainViewWrappers) {
                if (wrapper.view != null) {
                    ViewGroup parent = (ViewGroup) wrapper.view.getParent();
                    if (parent != null) {
                        parent.removeView(wrapper.view);
                    }
                }
                gPxViewWrapperSet.remove(wrapper);
            }
        }
        // Every page is closed, so no app keeps a visibility state over its closed views.
        gAppStateMap.clear();
    }

    /**
     * Returns the first match's view, which is still null for an internal wrapper whose window has
     * not been created yet.
     */
    static private PxView getPxViewByViewId(int viewId) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.viewId == viewId) {
                    return wrapper.view;
                }
            }
            return null;
        }
    }

    /**
     * 通过应用包ID和启动页面获取PxViewWrapper
     * @param appId 应用包ID
     * @param appPage 应用包启动页面
     * @return PxViewWrapper
     */
    static private PxViewWrapper getPxViewWrapperByAppIdAndPage(String appId, String appPage) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                // Both fields must be set and equal; a null argument never matches because
                // equals(null) is false. If several wrappers share the pair, whichever the
                // unordered set yields first wins.
                if (wrapper.appId != null && wrapper.appId.equals(appId) && wrapper.appPage != null && wrapper.appPage.equals(appPage))
                {
                    return wrapper;
                }
            }
            return null;
        }
    }

    /**
     * 通过PxViewListener获取PxViewWrapper，一对一关系，所以查找到对应的PxViewListener会立即返回
     * @param listener PxViewListener
     * @return PxViewWrapper
     */
    static public PxViewWrapper getPxViewWrapperByListener(PxViewListener listener) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.viewListener == listener) {
                    return wrapper;
                }
            }
            return null;
        }
    }

    /**
     * 通过viewId获取对应的PxViewWrapper，一对一关系，所以查找到对应的ViewId会立即返回
     * @param viewId 内部生成的viewId
     * @return PxViewWrapper
     */
    static private PxViewWrapper getPxViewWrapperByViewId(int viewId) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.viewId == viewId) {
                    return wrapper;
                }
            }
            return null;
        }
    }

    /**
     * 通过应用包ID匹配所有应用包可能具备的PxViewWrapper，一对多关系，所以只能强制遍历
     * @param appId 应用包ID
     * @return PxViewWrapper
     */
    static private PxViewWrapper[] getPxViewWrappersByAppId(String appId) {
        synchronized (gPxViewWrapperSet) {
            // Matches are copied into an array while the lock is held, so callers can use them
            // without the lock; with no match the array is empty.
            List<PxViewWrapper> result = new ArrayList<>();
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.appId != null && wrapper.appId.equals(appId))
                {
                    result.add(wrapper);
                }
            }
            return result.toArray(new PxViewWrapper[result.size()]);
        }
    }

    /**
     * 通过PxViewListener获取viewId
     * @param listener PxViewListener
     * @return viewId，未找到返回-1
     */
    static private int getViewIdFromListener(PxViewListener listener) {
        synchronized (gPxViewWrapperSet) {
            for (PxViewWrapper wrapper : gPxViewWrapperSet) {
                if (wrapper.viewListener == listener) {
                    return wrapper.viewId;
                }
            }
            return -1;
        }
    }

    /**
     * 初始化函数
     * @param activity 主Activity对象
     */
    public static void initialize(Activity activity) {
        // Internal views are later attached to this Activity's decor view in
        // createWindowWithUrlDelegate.
        gActivity = new WeakReference<>(activity);

        // 调用native初始化函数
        NativeInitialize();
    }

    /**
     * 反初始化，调用native反初始化函数
     */
    public static void deinitialize() {
        NativeDeinitialize();
    }

    /**
     * 获取指定App是否可见
     */
    public static boolean isAppVisible(String appId) {
        // Unknown apps, including ones whose last view was unbound or cleared by closeAll, report
        // not visible.
        synchronized (gAppStateMap) {
            if (!gAppStateMap.containsKey(appId)) {
                return false;
            }
            return gAppStateMap.get(appId).visible;
        }
    }

    /**
     * 返回生成viewId
     */
    static private int generateViewId() {
        return gIncreasingViewId++;
    }

    static public void removePxViewWrapper(PxViewWrapper viewWrapper) {
        // Unbinding and removal happen under one lock, so no lookup sees the wrapper half removed.
        synchronized (gPxViewWrapperSet) {
            viewWrapper.unbindApp();
            gPxViewWrapperSet.remove(viewWrapper);
        }
    }

    static private PxViewWrapper generatePxViewWrapper(int width, int height)
    {
        // A caller-placed view: no app or page yet, origin 0,0 and internalMaintainView false;
        // bindAppIdAndPage supplies the app later.
        return generatePxViewWrapper(null, null, 0, 0, width, height, false);
    }

    /**
     * 生成PxViewWrapper，并加入到gPxViewWrapperSet中
     */
    static public PxViewWrapper generatePxViewWrapper(String appId, String appPage, int x, int y, int width, int height, boolean internalMaintainView)
    {
        // Every field, including the new viewId and listener, is set before the wrapper joins the
        // set; only view stays null until createPxViewForPxViewWrapper runs.
        PxViewWrapper viewWrapper = new PxViewWrapper();
        viewWrapper.appId = appId;
        viewWrapper.appPage = appPage;
        viewWrapper.x = x;
        viewWrapper.y = y;
        viewWrapper.width = width;
        viewWrapper.height = height;
        viewWrapper.viewId = ViewManager.generateViewId();
        viewWrapper.internalMaintainView = internalMaintainView;
        viewWrapper.viewListener = new PxViewListenerImpl();
        synchronized (gPxViewWrapperSet) {
            gPxViewWrapperSet.add(viewWrapper);
        }

        return viewWrapper;
    }

    static private View createPxViewForPxViewWrapper(Activity activity, PxViewWrapper viewWrapper)
    {
        // Replaces any earlier view on the wrapper. Installing the wrapper's own listener lets
        // getPxViewWrapperByListener map listener callbacks back to this wrapper.
        viewWrapper.view = new PxView(activity, viewWrapper.width, viewWrapper.height);
        viewWrapper.view.SetPxListener(viewWrapper.viewListener);

        return viewWrapper.view;
    }

    /**
     * 创建一个游戏容器，不传入实际地址
     */
    static public View createPxView(Activity activity, int width, int height)
    {
        PxViewWrapper viewWrapper = generatePxViewWrapper(width, height);
        return createPxViewForPxViewWrapper(activity, viewWrapper);
    }

    /**
     * 检查指定的AppId是否已经创建
     */
    static public boolean isAppIdExist(String appId) {
        // Null is rejected first; otherwise true when any wrapper is bound to the appId, whether
        // or not its page has been loaded.
        if (appId == null) return false;
        PxViewWrapper[] viewWrappers = getPxViewWrappersByAppId(appId);
        return viewWrappers.length > 0;
    }

    /**
     * 检查指定的AppId下的AppPage是否已经创建
     */
    static public boolean isAppPageExist(String appId, String appPage) {
        if (appId == null || appPage == null) return false;
        PxViewWrapper viewWrapper = getPxViewWrapperByAppIdAndPage(appId, appPage);
        return viewWrapper != null;
    }

    static private int sendMsgToWindowDelegate(int viewId, String msg)
    {
        // Only the lookup runs on the calling thread, so 0 means the wrapper was found; a failing
        // PageSendMsg inside the Runnable is only logged.
        PxViewWrapper viewWrapper = getPxViewWrapperByViewId(viewId);
        if (viewWrapper == null) {
            Logger.error("sendMsgToWindow failed, viewId %d not found in gPxViewWrapperSet.", viewId);
            return EGameletErrorCode.ViewIdNotFound.getValue();
        }

        final PxViewWrapper wrapper = viewWrapper;

        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                // An internal wrapper has no view until createWindowWithUrlDelegate builds one.
                if (wrapper.view == null) {
                    Logger.error("sendMsgToWindow failed, wrapper.view is null. appId: %s, viewId: %d", wrapper.appId, wrapper.viewId);
                    return;
                }
                int ret = wrapper.view.PageSendMsg(msg);
                if (ret != 0) {
                    Logger.error("PageSendMessage failed, ret: %d, appId: %s, viewId: %d, msg: %s", ret, wrapper.appId, wrapper.viewId, msg);
                }
            }
        });

        return 0;
    }

    static private int destroyWindowDelegate(int viewId, final String winInfo)
    {
        PxViewWrapper viewWrapper = getPxViewWrapperByViewId(viewId);
        if (viewWrapper == null) {
            Logger.warning("destroyWindow failed, viewId %d not found in gPxViewWrapperSet.", viewId);
            return EGameletErrorCode.ViewIdNotFound.getValue();
        }

        final PxViewWrapper wrapper = viewWrapper;

        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (wrapper.view == null) {
                    Logger.warning("destroyWindow failed, wrapper.view is null. appId: %s, viewId: %d", wrapper.appId, wrapper.viewId);
                    return;
                }
                // The app-state unbinding and OnViewAboutToDestroy read wrapper.appId, so they run
                // while the wrapper is still bound, ahead of the unbindApp calls below.
                int ret = wrapper.view.PageClose();
                if (ret != 0) {
                    Logger.error("destroyWindowDelegate PageClose failed, ret: %d", ret);
                }
                ViewManager.unbindAppState(wrapper.appId, wrapper.view);
                GameDelegate.OnViewAboutToDestroy(wrapper.appId, winInfo);
                // An internal view leaves the registry and its parent; a caller-owned view stays
                // registered and is only unbound, so the caller can bind and load it again.
                if (wrapper.internalMaintainView) {
                    ViewManager.removePxViewWrapper(wrapper);
                    ViewGroup parent = (ViewGroup) wrapper.view.getParent();
                    if (parent != null) {
                        parent.removeView(wrapper.view);
                    }
                } else {
                    wrapper.unbindApp();
                }
            }
        });
        return 0;
    }

    static private int createWindowWithUrlDelegate(final String appId, final String winInfo, final String url) {
        // winInfo is JSON whose optional appPage picks the page: {"appPage":"shop"} looks up
        // (appId, "shop"), while {} falls back to (appId, "index"). Malformed JSON returns
        // InvalidArgs before any lookup.
        String appPage = "index";
        try {
            JSONObject jo = new JSONObject(winInfo);
            if (jo.has("appPage")) {
                appPage = jo.getString("appPage");
            }
        } catch (JSONException e) {
            return EGameletErrorCode.InvalidArgs.getValue();
        }
        // A caller-owned view must already be bound with bindAppIdAndPage, and an internal one
        // registered through generatePxViewWrapper, or this returns AppIdNotFound.
        final PxViewWrapper wrapper = getPxViewWrapperByAppIdAndPage(appId, appPage);
        if (wrapper == null) {
            Logger.error("createWindowWithUrl failed, appId %s not found in gPxViewWrapperSet.", appId);
            return EGameletErrorCode.AppIdNotFound.getValue();
        }
        
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (wrapper.internalMaintainView) {
                    Activity activity = null;
                    if (gActivity != null) {
                        activity = gActivity.get();
                    }

                    if (activity == null) {
                        Logger.error("CreateWindowWithUrl failed, gActivity is null. appId: %s, viewId: %d", wrapper.appId, wrapper.viewId);
                        return;
                    }

                    // Internal wrappers get a PxView sized from the wrapper and added to the
                    // Activity's decor view, which is cast to FrameLayout.
                    View pxView = ViewManager.createPxViewForPxViewWrapper(activity, wrapper);

                    FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

                    decorView.addView(pxView);

                    // Position comes from margins in pixels: x=100, y=200, width=640, height=480
                    // gives a 640x480 view 100 px from the left and 200 px from the top.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wrapper.width, wrapper.height);
                    params.leftMargin = wrapper.x;
                    params.topMargin = wrapper.y;
                    pxView.setLayoutParams(params);
                }

                if (wrapper.view == null) {
                    Logger.error("CreateWindowWithUrl failed, wrapper.view is null. appId: %s, viewId: %d", wrapper.appId, wrapper.viewId);
                    return;
                }
                // A failed PageLoadUrl is logged, but the window is still recorded, bound to its
                // app state and reported to GameDelegate.
                int ret = wrapper.view.PageLoadUrl(url);
                if (ret != 0) {
                    Logger.error("CreateWindowWithUrl failed, PageLoadUrl return %d. appId: %s, viewId: %d", ret, wrapper.appId, wrapper.viewId);
                }
                wrapper.windowInfo = winInfo;
                ViewManager.bindAppState(appId, wrapper.view);
                GameDelegate.OnViewCreated(appId, winInfo);
            }
        });

        // Returned as soon as the wrapper is found; failures inside the Runnable above do not
        // change this result.
        return wrapper.viewId;
    }

    /**
     * 设定指定的App是否可见
     */
    public static int setAppVisibility(String appId, boolean visible) {
        synchronized (gAppStateMap) {
            // Without an AppState, created by bindAppState when a window loads, the app is
            // reported as not found.
            if (!gAppStateMap.containsKey(appId)) {
                return EGameletErrorCode.AppIdNotFound.getValue();
            }
            AppState appState = gAppStateMap.get(appId);
            appState.visible = visible;
            // Pushes the new flag to every view the AppState holds while the map lock is held.
            appState.applyToAllViews();
            return EGameletErrorCode.Success.getValue();
        }
    }

    /**
     * 取消绑定App状态
     * @param appId 应用包ID
     * @param pxView PxView对象
     */
    public static void unbindAppState(String appId, View pxView) {
        synchronized (gAppStateMap) {
            if (gAppStateMap.containsKey(appId)) {
                AppState appState = gAppStateMap.get(appId);
                appState.removeView(pxView);
                // Once the empty entry is gone, isAppVisible returns false and setAppVisibility
                // returns AppIdNotFound for this app.
                if (appState.isEmpty()) {
                    gAppStateMap.remove(appId);
                }
            }
        }
    }
}
