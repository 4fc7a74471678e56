/*
 * Puts a given folder at the front of an Android class loader's native library search path by
 * reaching into the loader's pathList object through reflection. loadLibrary picks an installer
 * from the SDK level. Above 25, or at 25 with a non-zero preview level, it tries the V25 layout,
 * then V23, then V14; 23 and 24 try V23, then V14; 14 to 22 use V14 alone. Below 14 nothing is
 * changed, but true is still returned. The folder of the last successful install is kept in
 * libDir, which the V23 and V25 installers read when removing an old entry. Both entry points are
 * synchronized on the class.
 */
package qos;

import com.tencent.mna.base.utils.SystemVersion;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class NativeLibLoader {

  /**
   * Set only after an installer returns without throwing; it stays null until the first successful
   * load.
   */
  public static File libDir;

  public synchronized static boolean loadLibrary(ClassLoader classLoader, File folder)
      throws IllegalAccessException, NoSuchFieldException {
    // A null or missing folder gives false rather than an exception; reflection errors from the
    // V14 installer still propagate to the caller.
    if (classLoader == null || folder == null || !folder.exists()) {
      TouchLogger.error("LoadLibraryUtil:::classLoader or folder is illegal " + folder);
      return false;
    }
    int sdkInt = SystemVersion.Sdk.sdkInt;
    TouchLogger.debug("LoadLibraryUtil:::sdk int:" + sdkInt);
    // An SDK level of 25 with a non-zero preview level is treated like a later release and gets
    // the V25 path.
    boolean needNativeHelper =
        (sdkInt == 25 && SystemVersion.previewSdkInt() != 0) ||  sdkInt > 25;
    if (needNativeHelper) {
      try {
        // Each fallback catches Throwable, so a field or method missing from one layout drops
        // through to the next installer; only the final V14 call is left uncaught.
        NativeLibV25.install(classLoader, folder);
      } catch (Throwable throwable) {
        try {
          NativeLibV23.install(classLoader, folder);
        } catch (Throwable throwableTmp) {
          // Throwable fallback
          NativeLibV14.install(classLoader, folder);
        }
      }
    } else {
      if (sdkInt >= 23) {
        try {
          NativeLibV23.install(classLoader, folder);
        } catch (Throwable throwable) {
          // Throwable fallback
          NativeLibV14.install(classLoader, folder);
        }
      } else if (sdkInt >= 14) {
        NativeLibV14.install(classLoader, folder);
      }
    }
    // Recorded after the install so that the next call can recognise this folder when it edits the
    // list.
    libDir = folder;
    return true;
  }

  public static File getLibDir() {
    return libDir;
  }

  public synchronized static boolean loadLibraryPath(ClassLoader classLoader, String folderPath)
      throws IllegalAccessException, NoSuchFieldException {
    return loadLibrary(classLoader, new File(folderPath));
  }

  /**
   * Layout where nativeLibraryDirectories is an array; the folder is prepended and no existing
   * entry is removed.
   */
  public abstract static class NativeLibV14 {

    public static void install(ClassLoader classLoader, File folder)
        throws IllegalAccessException, NoSuchFieldException {
      expand(classLoader, folder);
    }

    public static void expand(ClassLoader classLoader, File folder)
        throws IllegalAccessException, NoSuchFieldException {
      Object pathList = ReflectUtil.getField(classLoader, "pathList").get(classLoader);
      TouchLogger.debug("LoadLibraryUtil:::v14 start expand pathList");
      ReflectUtil.prependToArrayField(pathList, "nativeLibraryDirectories", new File[]{folder});
    }
  }

  /**
   * Layout where nativeLibraryDirectories is a List and lookups use the nativeLibraryPathElements
   * array, which is rebuilt here after the list is edited.
   */
  public abstract static class NativeLibV23 {

    public static void install(ClassLoader classLoader, File folder) throws IllegalAccessException,
        NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
      expand(classLoader, folder);
    }

    public static void expand(ClassLoader classLoader, File folder) throws IllegalAccessException,
        NoSuchFieldException, NoSuchMethodException, InvocationTargetException {

      Object pathList = ReflectUtil.getField(classLoader, "pathList").get(classLoader);

      List<File> nativeLibraryDirectories =
          (List<File>) ReflectUtil.getField(pathList, "nativeLibraryDirectories").get(pathList);
      // A null list is replaced by a local one that is never written back to pathList, so only the
      // rebuilt elements carry the folder.
      if (nativeLibraryDirectories == null) {
        nativeLibraryDirectories = new ArrayList<>(2);
      }

      // Removes at most one entry and then stops, before the folder is re-added at index 0, so
      // repeated loads of the same folder do not pile up copies in the list.
      for (Iterator<File> libDirIt = nativeLibraryDirectories.iterator(); libDirIt.hasNext(); ) {
        File libDir = libDirIt.next();
        if (folder.equals(libDir) || folder.equals(NativeLibLoader.getLibDir())) {
          libDirIt.remove();
          TouchLogger.debug(
              "LoadLibraryUtil:::v23 libDirIt.remove() " + folder.getAbsolutePath());
          break;
        }
      }
      // Index 0 puts this folder ahead of every other app and system directory.
      nativeLibraryDirectories.add(0, folder);

      List<File> systemNativeLibraryDirectories = (List<File>) ReflectUtil
          .getField(pathList, "systemNativeLibraryDirectories").get(pathList);
      if (systemNativeLibraryDirectories == null) {
        systemNativeLibraryDirectories = new ArrayList<>(2);
      }
      TouchLogger.debug(
          "LoadLibraryUtil:::v23 systemLibDirs, size=" + systemNativeLibraryDirectories.size());

      // Looked up with the (List, File, List) signature; if that signature is absent, the lookup
      // throws and loadLibrary falls back to V14.
      Method makePathElements = ReflectUtil
          .getMethod(pathList, "makePathElements", List.class, File.class, List.class);
      ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
      // Elements are built from the app directories followed by the system directories, in that
      // order, in a copy, so the loader's own app list does not gain the system ones.
      List<File> libraryDirectories = new ArrayList<>(nativeLibraryDirectories);
      libraryDirectories.addAll(systemNativeLibraryDirectories);
      // The null File argument and the suppressed-exception list fill out the signature; nothing
      // collected in that list is read afterwards.
      Object[] newElements = (Object[]) makePathElements
          .invoke(pathList, libraryDirectories, null, suppressedExceptions);

      Field nativeLibraryPathElsFiled = ReflectUtil.getField(pathList, "nativeLibraryPathElements");
      nativeLibraryPathElsFiled.setAccessible(true);
      // The built array replaces the field as a whole, so the loader's elements now list the app
      // directories first and the system directories after them.
      nativeLibraryPathElsFiled.set(pathList, newElements);

    }
  }

  /**
   * Same steps as V23, but for the layout whose makePathElements takes only the list of
   * directories.
   */
  public abstract static class NativeLibV25 {

    public static void install(ClassLoader classLoader, File folder) throws IllegalAccessException,
        NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
      expand(classLoader, folder);
    }

    public static void expand(ClassLoader classLoader, File folder) throws IllegalAccessException,
        NoSuchFieldException, NoSuchMethodException, InvocationTargetException {

      Object pathList = ReflectUtil.getField(classLoader, "pathList").get(classLoader);

      List<File> allNativeLibraryDirectories =
          (List<File>) ReflectUtil.getField(pathList, "nativeLibraryDirectories").get(pathList);
      if (allNativeLibraryDirectories == null) {
        allNativeLibraryDirectories = new ArrayList<>(2);
      }

      Iterator<File> iterator = allNativeLibraryDirectories.iterator();
      while (iterator.hasNext()) {
        File eachLibraryDir = iterator.next();
        if (folder.equals(eachLibraryDir) || folder.equals(NativeLibLoader.getLibDir())) {
          iterator.remove();
          TouchLogger.debug(
              "LoadLibraryUtil:::v25 libDirIt.remove()" + folder.getAbsolutePath());
          break;
        }
      }
      allNativeLibraryDirectories.add(0, folder);

      List<File> systemNativeLibraryDirectories = (List<File>) ReflectUtil
          .getField(pathList, "systemNativeLibraryDirectories").get(pathList);
      if (systemNativeLibraryDirectories == null) {
        systemNativeLibraryDirectories = new ArrayList<>(2);
      }
      TouchLogger.debug(
          "LoadLibraryUtil:::v25 systemLibDirs, size=" + systemNativeLibraryDirectories.size());

      // Single-argument signature; on layouts without it the call throws and loadLibrary moves on
      // to V23.
      Method makePathElements = ReflectUtil
          .getMethod(pathList, "makePathElements", List.class);
      // Built from a copy, so the loader's own app list does not gain the system directories.
      List<File> libraryDirectories = new ArrayList<>(allNativeLibraryDirectories);
      libraryDirectories.addAll(systemNativeLibraryDirectories);
      Object[] newNativeLibraryPathElements = (Object[]) makePathElements
          .invoke(pathList, libraryDirectories);

      Field nativeLibraryPathElementsFiled = ReflectUtil
          .getField(pathList, "nativeLibraryPathElements");
      nativeLibraryPathElementsFiled.setAccessible(true);
      nativeLibraryPathElementsFiled.set(pathList, newNativeLibraryPathElements);
    }
  }
}
