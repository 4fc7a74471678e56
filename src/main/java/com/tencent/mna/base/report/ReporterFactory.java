/*
 * Builds a SessionApi reporter: NORMAL gets a NormalReporter and every other type a
 * RealtimeReporter, each bound to the channel chosen by the current router connect state and then
 * switched on or off.
 */
package com.tencent.mna.base.report;

import qos.AppContextHolder;
import qos.GameConfig;
import qos.NetConfig;
import qos.RouterState;
import qos.SessionApi;
import qos.TouchLogger;

public class ReporterFactory {

	public static SessionApi create(ReporterType type) {
		return createReporter(type, RouterState.getConnectState());
	}

	private static SessionApi createReporter(ReporterType type, int channelType) {
		SessionApi reporter = null;
		if (type == ReporterType.NORMAL) {
			reporter = new NormalReporter(type, getChannel(channelType));
		} else {
            reporter = new RealtimeReporter(type, getChannel(channelType));
		}

        // A game-level override, when set, wins over the network config, and any non-zero value
        // enables reporting.
        int reportSwitch = GameConfig.isReportOverride() ? GameConfig.getReportOverride() : NetConfig.getReportSwitch();
		reporter.setActive(reportSwitch != 0);
		return reporter;
	}

	private static ReportChannel getChannel(int channelType) {
		ReportChannel reportChannel;
		String printName;
		// 1 selects TDM, 2 INTL, and 0 or any other value Beacon.
		switch (channelType) {
		case 1:
			printName = "TDMaster";
			reportChannel = TdmReportChannel.getInstance();
			break;
		case 2:
			printName = "Intl";
			reportChannel = IntlReportChannel.getInstance();
			break;
		case 0:
		default:
			printName = "beacon";
			reportChannel = BeaconReportChannel.getInstance();
			break;
		}
		// An unusable channel is still returned; it is only logged and reported as an error, and
		// only when autoConnect is set.
		if (RouterState.autoConnect && !reportChannel.isValid()) {
			TouchLogger.warn("Channel:::MNA check reportChannel inValid:" + printName);
			AppContextHolder.reportError("MNA未检测到上报SDK:" + printName);
		}
		return reportChannel;
	}
}
