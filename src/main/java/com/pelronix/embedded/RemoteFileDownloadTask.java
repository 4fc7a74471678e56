/*
 * Downloads a font file in the background into a font folder under the cache path, and then, on
 * the main thread, turns it into a Typeface. The Typeface is registered under its URL, and each
 * canvas font whose name equals the family given to the constructor is refreshed with it.
 * doInBackground sets mUrl and mFontName, and onPostExecute reads them, so both steps must run on
 * the same instance in that order. A failed download deletes its partial file, and onPostExecute
 * then finds no file and does nothing.
 */
package com.pelronix.embedded;

import android.graphics.Typeface;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class RemoteFileDownloadTask extends AsyncTask<String, String, String> {

    /**
     * The path ends with a separator, so the file name is appended directly.
     */
    private final String FONT_CACHE_DIR = PxEmbeddedMgr.GetCachePath() + File.separator + "font" + File.separator;

    private String mUrl = "";
    private String mFontName = "";

    private String mFontFamily;

    public RemoteFileDownloadTask(String fontFamily) {
        mFontFamily = fontFamily;
    }

    /**
     * 启动子线程，执行耗时操作
     */
    @Override
    public String doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        try {
            mUrl = params[0];
            // The file name is the last '/'-separated segment: for "a/b/Foo.ttf", the split gives
            // {"a", "b", "Foo.ttf"} and the name is "Foo.ttf".
            String[] split = mUrl.split("/");
            URL url = new URL(mUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // 获取下载的文件长度
            int lengthOfFile = connection.getContentLength();

            // 下载文件
            input = new BufferedInputStream(url.openStream(), 8192);

            // 输出的文件流
            mFontName = split[split.length - 1];
            // mkdir creates only the last folder, so the cache path itself must already exist.
            File fontDir = new File(FONT_CACHE_DIR);
            if (!fontDir.exists()) {
                fontDir.mkdir();
            }

            // An existing file of the same name is overwritten.
            output = new FileOutputStream(FONT_CACHE_DIR + mFontName);

            // 缓冲数组
            byte[] data = new byte[1024];

            // total is a long so that total * 100 cannot overflow an int for large files; for
            // example, 512 of 2048 bytes gives 25.
            long total = 0;
            int cur = 0;
            while ((cur = input.read(data)) != -1) {
                total += cur;
                // 将当前已下的完成量传入回调，让UI主线程进行进度改变
                publishProgress("Progress: " + (int) ((total * 100) / lengthOfFile));
                output.write(data, 0, cur);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            PxLog.Error(String.format("RemoteFileDownloadTask err: %s", e.getMessage()));
            // The streams are closed, and a file left part-written is removed so that
            // onPostExecute does not register a truncated font.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException closeError) {
                PxLog.Error(String.format("RemoteFileDownloadTask err: %s", closeError.getMessage()));
            }
            // A non-null output means the file was created, so only then is there a partial file
            // to delete.
            if (output != null) {
                new File(FONT_CACHE_DIR + mFontName).delete();
            }
            return null;
        }
        // The result is always null; onPostExecute checks whether the file exists instead.
        return null;
    }

    /**
     * 下载完成后执行此回调
     */
    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            File jpegFile = new File(FONT_CACHE_DIR + mFontName);
            if (jpegFile.exists()) {
                Typeface typeface = Typeface.createFromFile(FONT_CACHE_DIR + mFontName);
                // The Typeface is registered under the download URL, not under the font name.
                PxCanvasMgr.AddLoadedFont(mUrl, typeface);

                for (PxCanvasFont font : PxCanvasMgr.Ptr().GetAllFont()) {
                    // Names must match exactly, since equals is case-sensitive.
                    if (font.GetFontName().equals(mFontFamily)) {
                        font.RefreshTypeFace(typeface);
                    }
                }
            }
        } catch (Exception e) {
            // A file that exists but cannot be parsed as a font is only logged, and no font is
            // refreshed.
            PxLog.Error(String.format("createFromFile err: %s", e.getMessage()));
        }
    }
}
