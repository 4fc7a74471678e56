/*
 * Base for session reporters in which each public entry point checks the enabled flag set by
 * setActive and, when it is on, forwards to a subclass hook: withParams and addEventWithExtra add
 * events, start flushes and stop sends the report. When the flag is off, these calls are ignored
 * and the event methods return this.
 */
package com.tencent.mna.base.report;

import qos.SessionApi;
import qos.TouchLogger;

abstract class AbstractReporter implements SessionApi {

	/**
	 * Starts true, so a reporter reports until setActive(false) is called.
	 */
	private boolean enabled = true;

	public AbstractReporter() {

	}

	public abstract SessionApi addEventImplWithExtra(String key, String value, String extra);

	public abstract SessionApi addEventImpl(String key, String param);

	public abstract void doReport();

	public abstract void doFlush();

	public final boolean isEnabled() {
		return enabled;
	}

	@Override
	public final SessionApi withParams(String key, String value) {
		if (!isEnabled()) {
			return this;
		}

		return addEventImpl(key, value);
	}

	public final SessionApi addEventWithExtra(String key, String value, String extra) {
		if (!isEnabled()) {
			return this;
		}

		return addEventImplWithExtra(key, value, extra);
	}

	@Override
	public final void start() {
		if (!isEnabled()) {
			return;
		}

		doFlush();
	}

	@Override
	public void stop() {
		if (!isEnabled()) {
			TouchLogger.warn("report event [" + getId() + "] failed for switch close");
			return;
		}
        TouchLogger.debug("report event [" + getId() + "]");
        doReport();
	}

	@Override
	public final void setActive(boolean active) {
		TouchLogger.debug("Reporter " + getId() + ", set usereport:" + active);
        enabled = active;
	}

}
