/*
 * Implements TransportApi by forwarding each call to one static method of
 * TransportManagerJniWrapper, passing arguments and results through unchanged. The interface names
 * do not match the wrapper names, so these pairings are the only record of which native entry each
 * method reaches. flush has no target of its own and repeats clear.
 */
package qos;

import com.tencent.mna.base.jni.TransportManagerJniWrapper;

public class TransportManagerAdapter implements TransportApi {

    @Override // qos.TransportApi
    public void addEntry(String content, String areas, String routes) {
        // All three strings pass in the same order they arrive: content, areas, routes.
        TransportManagerJniWrapper.transportInfoFpsMoveClick(content, areas, routes);
    }

    @Override // qos.TransportApi
    public void addFile(String content) {
        TransportManagerJniWrapper.transportActionStartSpeed(content);
    }

    @Override // qos.TransportApi
    public String getInfo() {
        return TransportManagerJniWrapper.getAssistIpPort();
    }

    @Override // qos.TransportApi
    public void removeFile(String content) {
        TransportManagerJniWrapper.updateGameAssistFilterConfig(content);
    }

    @Override // qos.TransportApi
    public void sendInfo(String content) {
        TransportManagerJniWrapper.transportActionEndSpeed(content);
    }

    @Override // qos.TransportApi
    public void clear() {
        TransportManagerJniWrapper.checkSpeedIpAndVpnIp();
    }

    @Override // qos.TransportApi
    public int getCode() {
        return TransportManagerJniWrapper.getAssistErrorCode();
    }

    @Override // qos.TransportApi
    public String getDetail() {
        return TransportManagerJniWrapper.getAssistRecordString();
    }

    @Override // qos.TransportApi
    public void stop() {
        TransportManagerJniWrapper.markUpdateGameAssistServerIp();
    }

    @Override // qos.TransportApi
    public void setContent(int content, String routes) {
        // The integer goes first and routes second, matching the parameter order of this method.
        TransportManagerJniWrapper.transportInfo(content, routes);
    }

    @Override // qos.TransportApi
    public void flush() {
        // Reaches the same native call as clear, with no extra step before or after.
        clear();
    }
}
