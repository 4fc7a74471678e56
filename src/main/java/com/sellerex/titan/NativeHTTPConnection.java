/*
 * Runs one HTTP request per instance, either a GET or a form-encoded POST, on whatever thread
 * executes run(). The caller builds it with a Handler, an expected SHA-1 and a target path, then
 * calls prepareGet or preparePost before running it. A GET either keeps the body in receivedData
 * or, when a target path is set, streams it to a temp file, checks it against the hash and moves
 * it into place. Status goes from IDLE to ACTIVE and then to OK or FAILED. The handler then
 * receives a Message whose obj is this instance, so results are read from its public fields.
 */
package com.sellerex.titan;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NativeHTTPConnection implements Runnable{
    /**
     * An empty string turns the integrity check off; otherwise it is compared, ignoring case, with
     * the lowercase hex SHA-1 of the downloaded bytes.
     */
    final public String expectedSha1;
    /**
     * When empty, a GET keeps the body in receivedData; otherwise the body goes to the file at
     * this path and receivedData is left untouched.
     */
    final public String targetPath;
    /**
     * Gets exactly one Message per run(), after status has reached its final value.
     */
    public final Handler handler;
    /**
     * Stays null until prepareGet or preparePost is called; run() with a null method ends FAILED
     * without any network access.
     */
    public Method method = null;
    /**
     * Set only once getInputStream has succeeded; if the request throws first, it keeps its
     * previous value, which is 0 on a new instance.
     */
    public int responseCode;
    public byte[] receivedData;
    public String url = "";

    public enum Method {
        GET,
        POST
    }

    /**
     * Each constant carries a fixed int, read through getCode, for callers that need a number
     * instead of the enum.
     */
    public enum Status {
        UNDEFINED(-1),
        IDLE(0), // Not started yet
        ACTIVE(1), // Request running
        OK(2), // Request successful
        FAILED(3); // Request failed

        public final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Written by run(): ACTIVE on entry, then OK or FAILED before the handler is notified.
     */
    public Status status = Status.IDLE;
    /**
     * Must be non-null for POST because its length sets the fixed Content-Length; prepareGet sets
     * it to null.
     */
    public byte[] postBody;
    public int priority;

    public String getExpectedSha1() {
        return expectedSha1;
    }

    public Method getMethod() {
        return method;
    }

    public byte[] getReceivedData() {
        return receivedData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Sent as the X-timestamp header by sendPost only; download stores nothing from it.
     */
    public String timestamp = "";

    public Status getStatus() {
        return status;
    }

    public NativeHTTPConnection() {
        // new Handler() binds to the calling thread's Looper, so this constructor needs a thread
        // that has one; the empty hash and path mean GET bodies stay in memory unchecked.
        this(new Handler(), "", "");
    }

    public NativeHTTPConnection(
            @NonNull Handler handler,
            @NonNull String expectedSha1,
            @NonNull String targetPath) {
        this.handler = handler;
        this.expectedSha1 = expectedSha1;
        this.targetPath = targetPath;
    }

    public static HttpURLConnection createConnectionForPost(String urlString) throws IOException {
        // Uses the same timeouts and headers as openConnection2, and adds output and a
        // form-urlencoded body type for POST.
        HttpURLConnection connection = openConnection2(urlString);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return connection;
    }

    public static HttpURLConnection openConnection2(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read are bounded (15 s), so a stalled server ends the request.
        // "Connection: close" stops the socket being reused across requests.
        urlConnection.setConnectTimeout(15_000);
        urlConnection.setReadTimeout(15_000);
        urlConnection.setRequestProperty("charset", "utf-8");
        urlConnection.setRequestProperty("Connection", "close");
        return urlConnection;
    }

    /**
     * Copies in 1 KB chunks; on any exception the destination is deleted so no partial copy stays
     * behind, and false is returned.
     */
    public final boolean copyFile(File src, File dst) {
        try (FileInputStream inputStream = new FileInputStream(src);
             FileOutputStream outputStream = new FileOutputStream(dst)) {
            byte[] buffer = new byte[1024];
            int read;

            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            dst.delete();
            return false;
        }

        return true;
    }

    /**
     * Returns null when SHA-1 is unavailable; download then skips the hash comparison and treats
     * the file as valid.
     */
    public final MessageDigest getSha1Digest() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException ne) {
            GameApp.debuggerException(ne);
            return null;
        }
    }

    /**
     * Returns false only on a hash mismatch or when neither rename nor copy places the file;
     * network and file errors propagate as IOException, which run() turns into FAILED.
     */
    public final boolean download() throws IOException {
        boolean success = true;
        HttpURLConnection urlConnection = openConnection2(this.url);
        try {
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            // HttpURLConnection throws here for error statuses such as 404, so responseCode and
            // the body are never reached in that case.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            this.responseCode = urlConnection.getResponseCode();

            if (this.targetPath.isEmpty()) {
                // No target path to download to, just read the body
                this.receivedData = readStream(in);
            } else {
                // Read data to a temp file & verify the integrity
                MessageDigest sha1Digest = null;
                if (!this.expectedSha1.isEmpty()) {
                    sha1Digest = getSha1Digest();
                }

                // Writing to a cache-dir temp file first means an interrupted or rejected download
                // never leaves partial data at targetPath.
                File tmpFile = File.createTempFile("download", ".tmp", GameApp.getInstance().getCacheDir());

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(tmpFile);
                    byte[] data = new byte[1024];
                    int count;
                    // Each chunk is written and hashed in the same pass, so the file never has to
                    // be read back for verification.
                    while ((count = in.read(data, 0, 1024)) != -1) {
                        out.write(data, 0, count);
                        if (sha1Digest != null) {
                            sha1Digest.update(data, 0, count);
                        }
                    }
                } finally {
                    // Closing before the check flushes the file, so a rename or copy sees the
                    // complete content.
                    if (out != null) out.close();
                }

                // Check integrity
                if (!this.expectedSha1.isEmpty() && sha1Digest != null) {
                    try {
                        byte[] sha1Bytes = sha1Digest.digest();
                        if (sha1Bytes != null) {
                            StringBuilder sb = new StringBuilder(40);
                            for (byte b : sha1Bytes) {
                                // Masking gives an unsigned value, e.g. byte -1 becomes 255 and
                                // prints "ff"; 20 digest bytes give the 40 characters the builder
                                // was sized for.
                                sb.append(String.format("%02x", b & 0xff));
                            }
                            String sha1 = sb.toString();
                            if (!sha1.equalsIgnoreCase(this.expectedSha1)) {
                                success = false;
                            }
                        }
                    } catch (Exception e) {
                        // An exception while comparing is only reported, so success stays true and
                        // the file is still moved into place.
                        GameApp.debuggerException(e);
                    }
                }

                boolean renamed = false;
                if (success) {
                    File f = new File(this.targetPath);
                    // Rename the temp file to the target, if renaming doesn't work copy
                    renamed = tmpFile.renameTo(f);
                    // Copying covers cases where rename fails, such as a target on another
                    // filesystem; copyFile deletes its own partial output on error.
                    if (!renamed && !copyFile(tmpFile, f)) {
                        success = false;
                    }
                }

                // The temp file is left only if it was renamed to the target
                if (!renamed) {
                    tmpFile.delete();
                }
            }
        } finally {
            // Runs even when an exception escapes, so the connection is always released.
            urlConnection.disconnect();
        }

        return success;
    }

    /**
     * Returns true whenever no IOException escapes, whatever the HTTP status; callers read
     * responseCode and receivedData for the server's answer.
     */
    public final boolean sendPost() throws IOException {
        boolean success = true;
        HttpURLConnection urlConnection = createConnectionForPost(this.url);
        try {
            urlConnection.setRequestProperty("X-timestamp", this.timestamp);
            // Fixed-length mode sends a Content-Length header and streams the body without
            // buffering it all; a null postBody fails here.
            urlConnection.setFixedLengthStreamingMode(this.postBody.length);

            // Write post request data
            OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            out.write(this.postBody);
            // Closing the output stream finishes the request body before getInputStream waits for
            // the response.
            out.close();

            // Read and save response data
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            this.receivedData = readStream(in);
            in.close();

            this.responseCode = urlConnection.getResponseCode();

        } finally {
            urlConnection.disconnect();
        }

        return success;
    }

    /**
     * A ByteArrayInputStream reports its exact remaining count through available(), so a single
     * read fills the array; any other stream is read to -1 in 1 KB chunks. An empty stream gives a
     * zero-length array.
     */
    public final byte[] readStream(InputStream in) throws IOException {
        byte[] bytes;
        if (in instanceof ByteArrayInputStream) {
            bytes = new byte[in.available()];
            in.read(bytes, 0, bytes.length);
        } else {
            // Copy it into a buffer
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1) {
                baos.write(data, 0, count);
            }
            bytes = baos.toByteArray();
        }
        return bytes;
    }

    /**
     * Must run before run(); it sets the mode, and clearing postBody stops a POST body from an
     * earlier prepare from being kept.
     */
    public void prepareGet(String url, String timestamp) {
        this.method = Method.GET;
        this.url = url;
        this.postBody = null;
        this.timestamp = timestamp;
    }

    /**
     * Must run before run(); body is kept by reference and sent as given.
     */
    public void preparePost(String url, byte[] body, String timestamp) {
        this.method = Method.POST;
        this.url = url;
        this.postBody = body;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        status = Status.ACTIVE;

        if (method == Method.GET) {
            boolean success = false;
            try {
                success = download();
            } catch (IOException e){
                // GET errors are passed to GameApp.debuggerException, while POST errors below are
                // dropped silently; both end FAILED.
                GameApp.debuggerException(e);
            }

            if (success) {
                status = Status.OK;
            } else {
                status = Status.FAILED;
            }
        } else if(method == Method.POST){
            boolean success = false;
            try {
                success = sendPost();
            } catch (IOException ignored){}

            if (success) {
                status = Status.OK;
            } else {
                status = Status.FAILED;
            }
        } else {
            // Reached when neither prepare method was called.
            status = Status.FAILED;
        }

        Message message = new Message();
        // Carrying this instance lets the handler read status, responseCode and receivedData on
        // its own thread.
        message.obj = this;
        handler.sendMessage(message);
    }

}
