/*
 * Stand-in for the radiation detector itself (a device, not rebuilt here): it answers the frames
 * that ble/BleProtocol sends and reads, byte for byte in the layout BleProtocol parses (multi-byte
 * numbers high byte first). Settings, read at each use (system properties, named in README.md):
 * hejing.detector.name, hejing.detector.address, hejing.detector.dose (nSv/h). Its clock is the
 * Android clock (SystemClock.elapsedRealtime), so under Robolectric it moves with the looper.
 */
package com.inuker.bluetooth.library;

import android.os.SystemClock;

import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

class SimulatedDetector {
    static final int RSSI = -60;
    static final int BLOCK_SECONDS = 300;

    static final UUID MEASURE = uuid("FFF0");
    static final UUID COMMAND = uuid("FFF1");
    static final UUID LIVE = uuid("FFF2");
    static final UUID STATUS = uuid("FFF4");
    static final UUID BLOCK = uuid("FFF5");
    static final UUID INFO = uuid("180A");

    boolean connected;
    private boolean measuring;
    private long startMillis;
    /**
     * Completed 300-second blocks before this index were cleared from the cache.
     */
    private int clearedBlocks;

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    String name() {
        return System.getProperty("hejing.detector.name", "hejing-sim");
    }

    String address() {
        return System.getProperty("hejing.detector.address", "C0:FF:EE:00:00:01");
    }

    private int doseHundredths() {
        return Math.round(Float.parseFloat(System.getProperty("hejing.detector.dose", "120")) * 100);
    }

    BleGattProfile profile() {
        return new BleGattProfile(Arrays.asList(
                new BleGattService(MEASURE, Arrays.asList(COMMAND, LIVE, STATUS, BLOCK)),
                new BleGattService(INFO, Arrays.asList(uuid("2A24"), uuid("2A25"), uuid("2A26"), uuid("2A27"), uuid("2A29")))));
    }

    private int seconds() {
        return measuring ? (int) ((SystemClock.elapsedRealtime() - startMillis) / 1000) : 0;
    }

    private int completedBlocks() {
        return seconds() / BLOCK_SECONDS;
    }

    boolean accepts(UUID service, UUID character) {
        return MEASURE.equals(service) && COMMAND.equals(character);
    }

    /**
     * The value of a readable characteristic, or null for one the detector does not have.
     */
    byte[] read(UUID service, UUID character) {
        if (MEASURE.equals(service) && LIVE.equals(character)) {
            // dose, seconds since start, status, noise, temperature, battery, bias
            int dose = measuring ? doseHundredths() : 0;
            return ByteBuffer.allocate(16).putInt(dose).putInt(seconds()).put((byte) (measuring ? 1 : 0))
                    .put((byte) 0).put((byte) 25).put((byte) 80).putInt(dose / 10).array();
        }
        if (MEASURE.equals(service) && BLOCK.equals(character)) {
            // the last completed block: its dose and its end in seconds
            return ByteBuffer.allocate(8).putInt(doseHundredths()).putInt(completedBlocks() * BLOCK_SECONDS).array();
        }
        if (INFO.equals(service)) {
            String text;
            switch (character.toString().substring(4, 8).toUpperCase()) {
                case "2A24": text = "HJ-100"; break;
                case "2A25": text = "SN" + address().replace(":", ""); break;
                case "2A26": text = "2.1"; break;
                case "2A27": text = "1.0"; break;
                case "2A29": text = "Hejing"; break;
                default: return null;
            }
            return text.getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * Runs a seven-byte command and returns the status frame it answers with: type, subtype, 0,
     * success flag, payload.
     */
    byte[] write(byte[] command) {
        int type = command[0];
        switch (type) {
            case 0x01:
                if (!measuring) {
                    measuring = true;
                    startMillis = SystemClock.elapsedRealtime();
                    clearedBlocks = 0;
                }
                return new byte[]{0x01, 0, 0, 1};
            case 0x02:
                measuring = false;
                return new byte[]{0x02, 0, 0, 1};
            case 0x03:
                return new byte[]{0x03, 0, 0, (byte) (measuring ? 1 : 0)};
            case 0x04:
                int cached = completedBlocks() - clearedBlocks;
                if (command[1] == 0x01) {
                    return ByteBuffer.allocate(6).put(new byte[]{0x04, 0x01, 0, 1}).putShort((short) cached).array();
                }
                if (command[1] == 0x02) {
                    int index = ((command[3] & 0xFF) << 8) | (command[4] & 0xFF);
                    if (index >= cached) {
                        return new byte[]{0x04, 0x02, 0, 0};
                    }
                    int end = (clearedBlocks + index + 1) * BLOCK_SECONDS;
                    return ByteBuffer.allocate(12).put(new byte[]{0x04, 0x02, 0, 1}).putInt(end).putInt(doseHundredths()).array();
                }
                if (command[1] == 0x03) {
                    clearedBlocks = completedBlocks();
                    return new byte[]{0x04, 0x03, 0, 1};
                }
                return new byte[]{0x04, command[1], 0, 0};
            default:
                return null;
        }
    }
}
