/*
 * Gates a network jump action so that its concrete work runs only when the current stage allows
 * it, and counts each permitted run. jump asks isEnabled, which reads the PvP flag from the report
 * options, the jump-call setting from GameConfig and the loading-map flag in RouterState. If
 * allowed, jump bumps jumpCount and passes every argument to the subclass's doJump; otherwise it
 * returns a JumpValuesInfo built only from the PvP flag.
 */
package qos;

import com.tencent.mna.base.report.Reporter;

/**
 * 网络跳转动作基类
 */
public abstract
class BaseNetworkJumpAction implements JumpAction {

    /**
     * Counts calls that passed isEnabled, not jumps that succeeded; it is a plain int with no
     * synchronization.
     */
    public int jumpCount = 0;

    public abstract JumpValuesInfo doJump(JumpContext context, Reporter reporter,
        JumpContext.ReportOptions options, int curState, int riskType, int linkType,
        int jumpInfoCount, int perMinuteJump);

    @Override
    public JumpValuesInfo jump(JumpContext context, Reporter reporter, JumpContext.ReportOptions options,
        int curState, int riskType, int linkType, int jumpInfoCount, int perMinuteJump) {
        if (isEnabled(options)) {
            jumpCount++;
            return doJump(context, reporter, options, curState, riskType, linkType, jumpInfoCount, perMinuteJump);
        } else {
            return new JumpValuesInfo(options.isInPvp());
        }
    }

    /**
     * 动作是否可以执行
     */
    public boolean isEnabled(JumpContext.ReportOptions options) {
        // Outside PvP the jump-call setting is never read, so even a value of 0 does not block the
        // action.
        if (!options.isInPvp()) {
            // 非pvp状态，所有都enable
            TouchLogger.warn("BaseNetworkJumpAction:::enabled, for not-in-pvp stage");
            return true;
        }
        // pvp状态：
        int jumpCall = GameConfig.getJumpCall();
        // 如果JumpCall是0，对于所有action，都不可以跳转
        if (jumpCall == 0) {
            TouchLogger.warn("BaseNetworkJumpAction:::disabled, for jumpCall is 0");
            return false;
        }
        // 如果jumpCall是1xx，需进入loading map以后才可以跳转
        boolean waitUntilEnterLoadingMap = ((jumpCall / 100) == 1);
        boolean enabled = waitUntilEnterLoadingMap ? RouterState.vipValid : true;
        TouchLogger.debug("BaseNetworkJumpAction:::isEnable: " + enabled
                + ", jumpCall: " + jumpCall
                + ", waitUntilEnterLoadingMap: " + waitUntilEnterLoadingMap
                + ", enteredLoadingMap: " + RouterState.vipValid);
        return enabled;
    }
}
