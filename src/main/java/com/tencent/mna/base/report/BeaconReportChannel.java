/*
 * Reports events through the Beacon UserAction SDK, reached only by reflection so the app runs
 * without it. init picks and configures a UserAction class and records its name. The class and its
 * onUserAction method are then resolved once, cached in static fields and reused by report. A
 * single instance lives in a holder class.
 */
package com.tencent.mna.base.report;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import qos.TouchLogger;

public class BeaconReportChannel implements ReportChannel {
	/**
	 * App keys in this set make init configure the SDK with the private Beacon key, and any other
	 * key gets the public one.
	 */
	private static final Set<String> privateAppIds = new HashSet<String>() {
		{
			add("YOUR_PRIVATE_APP_ID");
		}
	};
	/**
	 * init switches this to the beacongsdk class on success, but getUserActionClass caches
	 * whichever name is current on its first call, so init must run before the first report or
	 * isValid.
	 */
	private static String eventClassName = "com.tencent.beacon.event.UserAction";
	private static Class<?> userActionClass = null;
	private static Method reportMethod = null;

	public boolean init(String appKey, Context context) {
		try {
			Class<?> localClass = Class.forName("com.tencent.beacongsdk.event.UserAction");
			try {
				Method localMethod1 = localClass.getMethod("setAppkey", new Class[] { String.class });
				if (privateAppIds.contains(appKey)) {
					TouchLogger.info("BeaconReportChannel:::init local beacon pri appKey:YOUR_BEACON_PRIVATE_APP_KEY");
					localMethod1.invoke(localClass, new Object[] { "YOUR_BEACON_PRIVATE_APP_KEY" });
				} else {
					TouchLogger.info("BeaconReportChannel:::init local beacon pub appKey:YOUR_BEACON_PUBLIC_APP_KEY");
					localMethod1.invoke(localClass, new Object[] { "YOUR_BEACON_PUBLIC_APP_KEY" });
				}
				Method localMethod2 = localClass.getMethod("initUserAction", new Class[] { Context.class });
				localMethod2.invoke(localClass, new Object[] { context });
				eventClassName = "com.tencent.beacongsdk.event.UserAction";
				TouchLogger.info("BeaconReportChannel:::init local beacon suss");
				return true;
			} catch (Throwable t) {
				TouchLogger.debug("BeaconReportChannel:::initUserAction call method exception:" + t.getMessage());
				return false;
			}
		} catch (ClassNotFoundException e) {
			TouchLogger.debug("BeaconReportChannel:::init ClassNotFoundException, msg:" + e.getMessage());
		}
		return false;
	}

	private Class<?> getUserActionClass() {
		if (null == userActionClass) {
			synchronized (this) {
				try {
					userActionClass = Class.forName(eventClassName);
				} catch (Throwable t) {
					TouchLogger.debug("BeaconReportChannel:::reportEvent getUsingClassObject exception:" + t.getMessage());
				}
			}
		}
		return userActionClass;
	}

	@Override
	public boolean isValid() {
		boolean result = getUserActionClass() != null;
		TouchLogger.debug("BeaconReportChannel:::checkValid:" + result);
		return result;
	}

	@Override
	public boolean report(String event, Map<String, String> params, boolean isRealtime) {
		if (null == params) {
			TouchLogger.warn("BeaconReportChannel:::reportEvent failed, map is null");
			return false;
		}
		Class<?> userActionClz = getUserActionClass();
		Method method = getReportMethod(userActionClz);
		// Fixed values passed to onUserAction are success true, processing time 0 and scene -1,
		// and isRealtime fills the sixth parameter.
		return invokeReport(userActionClz, method, event, true, 0, -1, params, isRealtime);
	}

	private boolean invokeReport(Class<?> useActionClz, Method method, String event, boolean isSucc,
			long procTime, long fromScene, Map<String, String> map,
			boolean isReport) {
		if (null != method) {
			try {
				// The seven-parameter overload, preferred by getReportMethod, gets an extra
				// trailing true, and otherwise the six-parameter form is called. A null or
				// non-Boolean return, or any thrown error, ends as false.
				if (method.getParameterTypes().length >= 7) {
					return (Boolean) method.invoke(useActionClz, event, isSucc, procTime, fromScene, map, isReport,
							true);
				}
				return (Boolean) method.invoke(useActionClz, event, isSucc, procTime, fromScene, map, isReport);
			} catch (Throwable t) {
				TouchLogger.debug("BeaconReportChannel:::reportEvent execReportMethod call method exception:" + t.getMessage());
				return false;
			}
		}
		return false;
	}

	private Method getReportMethod(Class<?> userActionClz) {
		if (userActionClz == null) {
			return null;
		}

		// Tries the seven-parameter onUserAction first, then the six-parameter one. If neither
		// exists, reportMethod stays null, the lookup is retried on the next call and report
		// returns false.
		if (null == reportMethod) {
			synchronized (this) {
				Method m1 = null;
				try {
					m1 = userActionClz.getMethod(
							"onUserAction",
							new Class[] { String.class, boolean.class, long.class, long.class, Map.class,
									boolean.class, boolean.class });
					if (m1 != null) {
						reportMethod = m1;
					}
				} catch (Throwable t) {
					TouchLogger.debug("BeaconReportChannel:::reportEvent 1 no such method exception");
				}
				if (null == m1) {
					try {
						Method m2 = userActionClz.getMethod("onUserAction", new Class[] { String.class, boolean.class,
								long.class, long.class, Map.class, boolean.class });
						if (m2 != null) {
							reportMethod = m2;
						}
					} catch (Throwable t) {
						TouchLogger.debug("BeaconReportChannel:::reportEvent 2 not suchmethod exception");
					}
				}
			}
		}
		return reportMethod;
	}

	private BeaconReportChannel() {

	}

	public static BeaconReportChannel getInstance() {
		return BeaconReportChannelHolder.getInstance();
	}

	/**
	 * The instance is created when this holder class is first initialised.
	 */
	public static class BeaconReportChannelHolder {
		private static BeaconReportChannel INSTANCE = new BeaconReportChannel();

		public static BeaconReportChannel getInstance() {
			return INSTANCE;
		}
	}

}
