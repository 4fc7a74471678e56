/*
 * Session contract: start and stop, id and name, an active flag, and withParams.
 */
package qos;

public interface SessionApi {
    void start();
    void stop();
    String getId();
    String getName();
    void setActive(boolean active);
    SessionApi withParams(String url1Base, String url1Gsl);
}
