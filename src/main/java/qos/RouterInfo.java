/*
 * Declares the contract for a router data source: Context-based queries for network type, name,
 * status and connectivity, an init step taking a Context, plus plain getters for identifiers,
 * codes, level, time and a raw list.
 */
package qos;

import android.content.Context;
import android.net.Network;

import java.util.List;

public interface RouterInfo {
    int getType();

    int resolveType(int value);

    int getNetworkType(Context context, boolean flag);

    String query(String key);

    void init(Context context);

    int getValue(int value);

    Network getNetwork();

    String getName(Context context);

    int getStatus(Context context);

    String getAddress();

    boolean isEnabled(int value);

    long getTime();

    boolean isConnected(Context context);

    int check(Context context, boolean first, boolean second, boolean third);

    List getList();

    String getId();

    int getCode();

    int getLevel();

    String getDescription();
}
