/*
 * Declares what a network adapter offers: type codes, binding state, address, local address and
 * mode support.
 */
package qos;

public interface NetworkAdapter {
    int getTypeCode(int typeIndex);
    int getBindState(int type, String packageName);
    void reset();
    void setAddress(String host, int port);
    String getLocalAddress();
    void setMode(int mode);
    int isModeSupported(int mode);
}
