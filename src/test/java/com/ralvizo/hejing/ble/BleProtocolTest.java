/*
 * Feeds raw characteristic notifications and status frames to BleProtocol and records what the
 * ConnectListener, registered through BleManager.connect for MAC, receives. Live frames arrive on
 * characteristic FFF2 and block frames on FFF5, both under service FFF0; status frames go through
 * handleStatus. Values are stored as strings so each assertion checks the number and the callback
 * it came through.
 */
package com.ralvizo.hejing.ble;

import static org.junit.Assert.assertEquals;

import com.ralvizo.hejing.entity.DeviceDeatil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleProtocolTest {
    /**
     * The same address is passed to connect and to every handle call in these tests.
     */
    private static final String MAC = "C0:FF:EE:00:00:09";
    private static final UUID MEASURE = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
    /**
     * Stores callbacks in arrival order. Details are stored as objects, counts as Integers, cache
     * records as "value@time" and 300-second records as "value/time".
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void listen() {
        BleManager.getInstance().connect(MAC, new BleManager.ConnectListener() {
            @Override
            public void onDeviceDetail(DeviceDeatil detail) {
                heard.add(detail);
            }

            @Override
            public void onQueryCacheRecord(float value, int time) {
                heard.add(value + "@" + time);
            }

            @Override
            public void onQueryCacheNum(int count) {
                heard.add(count);
            }

            @Override
            public void onReceiveMeasureData300(float value, int time) {
                heard.add(value + "/" + time);
            }
        });
    }

    @Test
    public void liveFrameIsReadHighByteFirstInHundredths() {
        // ByteBuffer writes big-endian. The frame holds int 123456, int 901 as device time, bytes
        // 1, 2, -5 and 77, then int 199. 123456 read in hundredths is 1234.56, which the detail
        // splits into "1234" and "56". The byte 2 and the trailing 199 are not asserted.
        byte[] frame = ByteBuffer.allocate(16).putInt(123456).putInt(901).put((byte) 1).put((byte) 2)
                .put((byte) -5).put((byte) 77).putInt(199).array();
        BleProtocol.handleNotification(MAC, MEASURE, UUID.fromString("0000FFF2-0000-1000-8000-00805f9b34fb"), frame);
        DeviceDeatil detail = (DeviceDeatil) heard.get(0);
        assertEquals("1234", detail.getNumL());
        assertEquals("56", detail.getNumR());
        assertEquals(901, detail.getDeviceTime());
        assertEquals(-5, detail.getTemperature());
        assertEquals(77, detail.getEnergy());
        // The offset comes back as the string form of the first single byte.
        assertEquals("1", detail.getOffeset());
    }

    @Test
    public void blockFrameAndStatusFramesReachTheirCallbacks() {
        // 12050 in hundredths is 120.5, and 600 is the time, so the 300-second callback gets
        // "120.5/600".
        BleProtocol.handleNotification(MAC, MEASURE, UUID.fromString("0000FFF5-0000-1000-8000-00805f9b34fb"),
                ByteBuffer.allocate(8).putInt(12050).putInt(600).array());
        // Frame kind 0x04 0x01 reports a cache count. Its last two bytes, 0x01 0x2C, read high
        // byte first, give 256 + 44 = 300.
        BleProtocol.handleStatus(MAC, new byte[]{0x04, 0x01, 0, 1, 0x01, 0x2C});
        // In a 0x04 0x02 cache-record frame, the first int after the four header bytes is the time
        // (300) and the second is the value in hundredths (9999, which is 99.99).
        BleProtocol.handleStatus(MAC, ByteBuffer.allocate(12).put(new byte[]{0x04, 0x02, 0, 1}).putInt(300).putInt(9999).array());
        // A record frame with only its four header bytes still produces a callback, with value
        // -0.99 and time -99.
        BleProtocol.handleStatus(MAC, new byte[]{0x04, 0x02, 0, 0});
        assertEquals("120.5/600", heard.get(0));
        assertEquals(300, heard.get(1));
        assertEquals("99.99@300", heard.get(2));
        assertEquals("-0.99@-99", heard.get(3));
    }
}
