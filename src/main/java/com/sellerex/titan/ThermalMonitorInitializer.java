/*
 * An AndroidX App Startup initializer that initialises the shared ThermalMonitor singleton with
 * the given context and returns it as the component instance.
 */
package com.sellerex.titan;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public class ThermalMonitorInitializer implements Initializer<ThermalMonitor> {
    @Override
    @NonNull
    public ThermalMonitor create(@NonNull Context context) {
        ThermalMonitor monitor = ThermalMonitor.getInstance();
        monitor.init(context);
        return monitor;
    }

    @Override
    @NonNull
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No other initializers need to run first.
        return Collections.emptyList();
    }
}
