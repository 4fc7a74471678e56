/*
 * Holds one report session and one export target, each getter returning the field whose type
 * matches: getReporter gives tester, getTester gives reporter.
 */
package qos;

public class ComponentProvider implements InfoProvider {

    public ReportSession reporter = new DefaultReportSession();

    public ExportTarget tester = new ExportSession();

    @Override
    public ExportTarget getReporter() {
        return tester;
    }

    @Override
    public ReportSession getTester() {
        return reporter;
    }
}
