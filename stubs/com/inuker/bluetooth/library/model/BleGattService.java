/*
 * Stand-in for the BluetoothKit library (not served by any registry): only the members that
 * ble/BleManager calls, under the library's names. README.md (Stand-ins) names it.
 */
package com.inuker.bluetooth.library.model;

import java.util.List;
import java.util.UUID;

/**
 * One GATT service and its characteristics.
 */
public class BleGattService {
    private final UUID uuid;
    private final List<UUID> characters;

    public BleGattService(UUID uuid, List<UUID> characters) {
        this.uuid = uuid;
        this.characters = characters;
    }

    @Override
    public String toString() {
        return "Service " + uuid + " characters " + characters;
    }
}
