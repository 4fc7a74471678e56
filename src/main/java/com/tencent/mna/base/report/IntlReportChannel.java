/*
 * Reports events to the INTLAnalytics SDK by reflection, resolving the class and its
 * reportEvent(String, HashMap, String, String) method once with double-checked locking and caching
 * both in static fields. Each report copies the params into a HashMap and passes the channel list
 * that setChannels configured for that event, falling back to the "default" entry.
 */
package com.tencent.mna.base.report;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import qos.TouchLogger;

public class IntlReportChannel implements ReportChannel {
	private static Class<?> intlAnalyticsClass = null;
	private static Method reportMethod = null;
	/**
	 * Maps an event name to its channel string, and is concurrent so setChannels may run while
	 * reports read it.
	 */
	private final ConcurrentHashMap<String, String> intlChannels = new ConcurrentHashMap<String, String>();

	private Class<?> getIntlAnalyticsClass() {
		if (null == intlAnalyticsClass) {
			synchronized (this) {
				if (intlAnalyticsClass == null) {
					try {
						intlAnalyticsClass = Class.forName("com.intlgame.api.analytics.INTLAnalytics");
					} catch (Throwable t) {
						TouchLogger.debug("IntlReportChannel:::reportEvent ClassNotFoundException, msg:" + t.getMessage());
						return null;
					}
				}
			}
		}
		return intlAnalyticsClass;
	}

	@Override
	public boolean isValid() {
		boolean result = getIntlAnalyticsClass() != null;
		TouchLogger.debug("IntlReportChannel:::checkValid:" + result);
		return result;
	}

	@Override
	public boolean report(String event, Map<String, String> params, boolean isRealtime) {
		if (null == params) {
			return false;
		}
		Class<?> intlAnalyticsClass = getIntlAnalyticsClass();
		Method method = getReportMethod(intlAnalyticsClass);
		return invokeReport(intlAnalyticsClass, method, event, params);
	}

	// Maps an event name (or "default") to its INTL channel list
	public void setChannels(String key, String value) {
		try {
			// String.valueOf turns a null key or value into the text "null", which the map
			// accepts, whereas it rejects nulls.
			intlChannels.put(String.valueOf(key), String.valueOf(value));
		} catch (Throwable t) {
			TouchLogger.debug("IntlReportChannel:::setIntlChannelsConfig exception:" + t.getMessage());
		}
	}

	private String getIntlChannels(String eventName) {
		// A null event is looked up as the empty string, because this map cannot be queried with
		// null. For example, with only default="A" set, event "x" returns "A", and with nothing
		// set it returns "".
		String channels = intlChannels.get(eventName == null ? "" : eventName);
		if (channels == null) {
			channels = intlChannels.get("default");
		}
		if (channels == null) {
			return "";
		}
		return channels;
	}

	private boolean invokeReport(Class<?> intlAnalyticsClass, Method method, String event, Map<String, String> params) {
		if (null != method) {
			try {
				// Copied into a HashMap because the resolved method declares a HashMap parameter,
				// not a Map.
				HashMap<String, String> map = new HashMap<String, String>(params);
				String channels = getIntlChannels(event);
				TouchLogger.warn("IntlReportChannel:::reportEvent:[" + event + "], intlChannels:[" + channels + "]");
				method.invoke(intlAnalyticsClass, event, map, channels, "");
			} catch (Throwable t) {
				TouchLogger.debug("IntlReportChannel:::reportEvent call method exception:" + t.getMessage());
				return false;
			}
			// True only means the call did not throw; any value the SDK returns is ignored.
			return true;
		}
		return false;
	}

	private Method getReportMethod(Class<?> intlAnalyticsClass) {
		if (intlAnalyticsClass == null) {
			return null;
		}

		if (null == reportMethod) {
			synchronized (this) {
				if (reportMethod == null) {
					try {
						reportMethod = intlAnalyticsClass.getMethod(
								"reportEvent",
								new Class[]{String.class, HashMap.class, String.class, String.class});
					} catch (Throwable t) {
						TouchLogger.debug("IntlReportChannel:::reportEvent no such method exception");
					}
				}
			}
		}
		return reportMethod;
	}

	private IntlReportChannel() {

	}

	public static IntlReportChannel getInstance() {
		return IntlReportChannelHolder.getInstance();
	}

	public static class IntlReportChannelHolder {
		private static IntlReportChannel INSTANCE = new IntlReportChannel();

		public static IntlReportChannel getInstance() {
			return INSTANCE;
		}
	}

}
