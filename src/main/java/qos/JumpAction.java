/*
 * Single-method contract that builds jump values from a context, report config, options and
 * several integer inputs.
 */
package qos;

public interface JumpAction {

    JumpValuesInfo createJumpValues(JumpContext context, com.tencent.mna.base.report.ReportConfig config,
                                    JumpContext.ReportOptions options, int pingVal, int flags,
                                    int streamPos, int appId, int reportType);

}
