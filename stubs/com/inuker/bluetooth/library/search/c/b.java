/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the names it calls them by. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.search.c;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * Search response: a() started, a(result) a device found, b() finished, c() cancelled.
 */
public interface b {
    void a();

    void a(SearchResult result);

    void b();

    void c();
}
