/*
 * Uploads game values over a native descriptor with a rising sequence number. When a send reports
 * a transient error, it replaces the descriptor unless close has already run.
 */
package qos;

import com.tencent.mna.base.jni.MnaJniWrapper;

import java.util.concurrent.atomic.AtomicInteger;

public class GameValueUploader {
    public final AtomicInteger requestSeq = new AtomicInteger(0);
    public volatile boolean closed = false;
    public int fd;
    public int gameId;
    public int valueType;

    public GameValueUploader(int fd, String gameIdText, int valueType) {
        this(fd, IpUtil.toInt(gameIdText), valueType);
    }

    public GameValueUploader(int fd, int gameId, int valueType) {
        this.fd = fd;
        this.gameId = gameId;
        this.valueType = valueType;
    }

    public int uploadValue(int gamevalloss, String gamevalue) {
        // The first upload gets sequence 1; the native call takes gamevalue before gamevalloss,
        // which reverses this method's parameter order.
        int result = MnaJniWrapper.uploadGameValue(this.fd, this.gameId, this.valueType, this.requestSeq.incrementAndGet(), gamevalue, gamevalloss);
        this.rebuildFdIfBroken(result);
        return result;
    }

    public final synchronized void rebuildFdIfBroken(int code) {
        if (NetUtils.isTransientError(code)) {
            TouchLogger.info("GameValueUploader checkIfRebuildReqFd fd broken, errCode:" + code);
            // Shares the lock with close, so a closed uploader never reopens a descriptor.
            if (!this.closed) {
                MnaJniWrapper.closeFd(this.fd);
                this.fd = MnaJniWrapper.getV6Fd(300);
            }
        }
    }

    public synchronized void close() {
        this.closed = true;
        MnaJniWrapper.closeFd(this.fd);
        this.fd = 0;
    }
}
