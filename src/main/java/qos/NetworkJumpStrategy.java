/*
 * Chooses which jump action handles each doJump call: precise-jump requests go to an action picked
 * once from server config, all others to an OriginNetworkJumpAction.
 */
package qos;

import com.tencent.mna.base.report.ReportSink;

public class NetworkJumpStrategy extends BaseNetworkJumpAction {

    public final JumpAction originAction;

    public final JumpAction jumpAction;

    public NetworkJumpStrategy() {
        originAction = new OriginNetworkJumpAction();
        final int serverCtrlNum = SwitchConfig.getJumpRatio();
        // Only the last two digits matter: 301 gives 1 and selects OriginNetworkJumpAction, while
        // 250 gives 50, and any other remainder, negatives included, selects
        // PreciseNetworkJumpAction.
        final int surplus = serverCtrlNum % 100;
        if (surplus == 1) {
            TouchLogger.debug("NetworkJumpActionStrategy use [" + "OriginNetworkJumpAction]");
            jumpAction = new OriginNetworkJumpAction();
        } else {
            TouchLogger.debug("NetworkJumpActionStrategy use [" + "PreciseNetworkJumpAction]");
            jumpAction = new PreciseNetworkJumpAction();
        }
    }

    @Override
    public JumpValuesInfo doJump(JumpContext context,
                                 ReportSink reporter,
                                 JumpContext.ReportOptions reportOptions,
                                 int confId,
                                 int conlossThreshold,
                                 int recoveryDelay,
                                 int observationInterval,
                                 int netLevel) {
        // All arguments pass through unchanged; only the target action differs.
        if (reportOptions.isPreciseJump()) {
            return jumpAction.jump(context, reporter, reportOptions, confId, conlossThreshold, recoveryDelay,
                    observationInterval, netLevel);
        }

        return originAction.jump(context, reporter, reportOptions, confId, conlossThreshold, recoveryDelay,
                observationInterval, netLevel);
    }
}
