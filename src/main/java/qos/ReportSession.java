/*
 * Report session contract: a token, opening a report to a host and port, sending payloads, plus
 * status, retry, timeout and config accessors.
 */
package qos;

public interface ReportSession {

    String getToken();

    NetworkAdapter openReport(String host, int port, int flags, RouterInfo routerInfo);

    int getStatus();

    int sendReport(String reportPayload, String reportToken, int touchId);

    int getRetryCount();

    int getTimeout();

    ReportInfo getConfig();

    ReportChannel getSession();

    String getHost();

    int getPort();
}
