package com.tencent.mna;

import com.tencent.mna.base.utils.FeatureSwitch;

/**
 * <b>功能说明：</b><br>
 * 网络状态查询观察者<br>
 *
 */
public interface ConnectionInfoObserver {

    // 网络状态查询回调
    public void OnConnectionInfoNotify(FeatureSwitch.ConnectionInfo connectionInfo);
}
