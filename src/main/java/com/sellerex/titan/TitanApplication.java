package com.sellerex.titan;

import com.ace.gshell.AceApplication;

import ll.A;

public class TitanApplication extends AceApplication
{
    public static boolean nativeLibrariesLoaded = false;

    public static void nOnApplicationCreate()
    {
        A.ah();
    }

    public static native void nOnNativeLibrariesLoaded();

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The native hooks run only after every required library has loaded. Otherwise
        // nativeLibrariesLoaded stays false.
        if (loadNativeLibraries())
        {
            nativeLibrariesLoaded = true;
            nOnNativeLibrariesLoaded();
            nOnApplicationCreate();
        }
    }

    // Returns false when libg or fmod cannot be loaded
    public final boolean loadNativeLibraries()
    {
        // sentry loads first and apm last; both are optional. Only fmod and g decide the result,
        // and g is tried only after fmod succeeds.
        loadSentry();

        boolean rv = loadFmod();
        if (rv)
        {
            rv = loadG();
        }

        // Try to load apm library
        try
        {
            System.loadLibrary("apm");
        }
        catch (UnsatisfiedLinkError e)
        {
            // No apm so ignore
        }

        return rv;
    }

    public final void loadSentry()
    {
        try
        {
            System.loadLibrary("sentry");
            System.loadLibrary("sentry-android");
        }
        catch (UnsatisfiedLinkError e)
        {
            // No sentry so ignore
        }
    }

    /**
     * Tries fmod, then fmodL; either one is enough.
     */
    public final boolean loadFmod()
    {
        try
        {
            System.loadLibrary("fmod");
            return true;
        }
        catch (UnsatisfiedLinkError e)
        {
            // Fall back to fmodL
        }

        try
        {
            System.loadLibrary("fmodL");
            return true;
        }
        catch (UnsatisfiedLinkError e1)
        {
            // No fmod so we cant start the game
        }

        return false;
    }

    public final boolean loadG()
    {
        // A sideloaded libg takes precedence, and the packaged one is the fallback.
        boolean rv = LibsSideload.loadLibG(this);
        if (!rv)
        {
            try
            {
                System.loadLibrary("g");
                rv = true;
            }
            catch (UnsatisfiedLinkError e)
            {
                // No G so we cant start the game
            }
        }

        return rv;
    }

}
