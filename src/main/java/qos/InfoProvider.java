package qos;

/**
 * 上报基础数据接口
 */
public interface InfoProvider {
  /**
   * 日志上报对象
   */
  ReportSession getReportSession();

  /**
   * 工作日志记录对象
   */
  ExportTarget getExportTarget();
}
