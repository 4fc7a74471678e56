/*
 * Wraps a native script VM handle and keeps each instance with a positive native id in a static
 * map keyed by that id, so GetVMById can find it again. A positive id from nativeScriptVMCreate
 * marks the instance as loaded. Destroy releases the native VM, removes the map entry and resets
 * the id to 0. After that, run and message calls return -1 or null without reaching native code.
 */
package com.pelronix.embedded;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PxEmbdScriptVM {
    /**
     * Registry of loaded VMs; the constructor adds entries and Destroy removes them.
     */
    private static Map<Integer, PxEmbdScriptVM> g_mapScript = new HashMap<>();
    private int mVMId = 0;
    private PxEbdScriptVMListener mPxEbdScriptVMListener = null;

    /**
     * An id of 0 or less leaves the object unregistered, and its later calls fail early.
     */
    public PxEmbdScriptVM(PxEbdScriptVMListener l){
        mPxEbdScriptVMListener = l;
        mVMId = PxEbdNative.nativeScriptVMCreate();
        if(mVMId > 0){
            PutScript(this);
        }
    }


    /**
     * A fresh iterator is built on each pass because Destroy removes the entry being visited. The
     * 10000-pass limit ends the loop if an entry is never removed, and the final clear drops
     * whatever is left.
     */
    public static void ClearVM() {
        try {
            int nCount = 10000;
            while ((g_mapScript.size() > 0) && (nCount > 0)) {
                nCount--;
                Iterator iter = g_mapScript.entrySet().iterator();
                if (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    PxEmbdScriptVM script = (PxEmbdScriptVM) entry.getValue();
                    script.Destroy();
                }
            }
            if(nCount <= 0){
                PxLog.Error("ClearVM nCount error:---> " + nCount);
            }
            g_mapScript.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Refuses a second object whose id is already in the map and keeps the existing entry.
     */
    private static boolean PutScript(@NonNull PxEmbdScriptVM script) {
        PxEmbdScriptVM h = GetVMById(script.VMId());
        if (h == null) {
            g_mapScript.put(script.VMId(), script);
            return true;
        }else{
            PxLog.Error("PutScript error id exist:---> " + script.VMId());
            return false;
        }
    }

    public int Destroy() {
        int nRet = -1;
        if(mVMId <= 0){
            PxLog.Error("PxEmbdScriptVM Destroy error not load!!!!!");
            return nRet;
        }

        // The native VM is destroyed before its registry entry is removed; the native result is
        // returned. The id is then cleared, so later calls on this object reach no native VM.
        nRet = PxEbdNative.nativeScriptVMDestroy(mVMId);
        RemoveScript(mVMId);
        mVMId = 0;

        return nRet;
    }

    /**
     * Returns -1 when no VM is loaded, otherwise the native result of running the buffer.
     */
    public int DoBuffer(byte[] buffer) {
        int nRet = -1;
        if(mVMId <= 0){
            PxLog.Error("PxEmbdScriptVM SendMessage error not load!!!!!");
            return nRet;
        }

        nRet = PxEbdNative.nativeScriptVMDoBuffer( mVMId,buffer);

        return nRet;
    }

    public int DoFile(@NonNull String szFileName) {
        int nRet = -1;
        if(mVMId <= 0){
            PxLog.Error("PxEmbdScriptVM SendMessage error not load!!!!!");
            return nRet;
        }

        nRet = PxEbdNative.nativeScriptVMDoFile( mVMId,szFileName);

        return nRet;
    }

    /**
     * Returns null when no VM is loaded, otherwise whatever the native call returns.
     */
    public String SendMessage(@NonNull String szId,int nArgs)
    {
        String szRet = null;
        if(mVMId <= 0){
            return szRet;
        }

        szRet = PxEbdNative.nativeScriptVMSendMessage(mVMId,szId,nArgs);

        return szRet;
    }


    /**
     * Returns null for an id that was never registered or has been destroyed.
     */
    public static PxEmbdScriptVM GetVMById(int nVMId) {
        PxEmbdScriptVM h = g_mapScript.get(nVMId);
        return h;
    }

    private static boolean RemoveScript(int nVMId) {
        PxEmbdScriptVM s = g_mapScript.remove(nVMId);
        return s != null;
    }

    public PxEbdScriptVMListener GetListener() {
        return mPxEbdScriptVMListener;
    }

    public int VMId(){
        return mVMId;
    }
}
