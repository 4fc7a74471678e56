/*
 * Contract for preparing an export, getting a per-call delay, and reporting its IP.
 */
package qos;

public interface ExportTarget {

    int prepareExport();

    int getExportDelay(int maxPeople);

    String getExportIp();

}
