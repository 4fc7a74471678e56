/*
 * A plain holder of five public strings, each null until the caller sets it, with no checks on
 * them.
 */
package com.pelronix.embedded;

/**
 * Where an applet page comes from: its bundle, where the bundle is saved, its preset assets, its
 * entry page and its name.
 */
public class PxUrlInfo {
    public String zipBundleUrl;
    public String zipSavedPath;
    public String presetAssetsPath;
    public String entryName;
    public String appletName;
}
