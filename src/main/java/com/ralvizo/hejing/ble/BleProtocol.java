/*
 * Speaks the app's side of a BLE measuring device protocol through BleManager. read targets one
 * characteristic of the measuring service or the standard Device Information service, while
 * sendCommand and queryCacheRecord write seven-byte frames to the FFF1 control characteristic.
 * handleNotification routes replies by UUID to parsers that decode big-endian fields. Those
 * parsers cache device info in static BaseApplication fields or pass results to the
 * ConnectListener for the MAC, and handleStatus decodes command acknowledgements. The model reply
 * from readDeviceInfo must arrive before a measurement frame if that frame's device version is to
 * hold it.
 */
package com.ralvizo.hejing.ble;

import android.util.Pair;

import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.entity.DeviceDeatil;

import java.util.UUID;

/**
 * 主要用来解析蓝牙的数据
 */
public class BleProtocol {
    /**
     * These commands get a fixed frame in sendCommand, except QUERY_CACHE_RECORD, whose frame
     * comes from queryCacheRecord.
     */
    public enum Command {
        START_MEASURE,
        STOP_MEASURE,
        QUERY_MEASURE_STATE,
        QUERY_CACHE_NUM,
        QUERY_CACHE_RECORD,
        CLEAR_CACHE
    }
    /**
     * Each constant names one characteristic that read maps to a service and characteristic UUID
     * pair.
     */
    public enum ReadType {
        READ_MEASURE_DATA,
        READ_MEASURE_DATA_300,
        READ_DEVICE_MODEL,
        READ_DEVICE_SERIAL,
        READ_DEVICE_FIRMWARE,
        READ_DEVICE_HARDWARE,
        READ_DEVICE_MANUFACTURER
    }
    private static final String TAG = BleProtocol.class.getSimpleName();
    //采集模块
    private static final UUID measureServiceUuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
    //设置、状态控制端
    private static final UUID measureWriteUuid = UUID.fromString("0000FFF1-0000-1000-8000-00805f9b34fb");
    //上报端
    private static final UUID measureDataUuid = UUID.fromString("0000FFF2-0000-1000-8000-00805f9b34fb");
    //通知端
    private static final UUID measureExtraUuid = UUID.fromString("0000FFF4-0000-1000-8000-00805f9b34fb");
    //300个信号强度
    private static final UUID measureData300Uuid = UUID.fromString("0000FFF5-0000-1000-8000-00805f9b34fb");

    //设备信息服务
    private static final UUID deviceInfoServiceUuid = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    //设备型号
    private static final UUID modelUuid = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    //序列号
    private static final UUID serialUuid = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    //固件版本号
    private static final UUID firmwareUuid = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    //硬件版本号
    private static final UUID hardwareUuid = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    //制造商名称
    private static final UUID manufacturerUuid = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * Every constant has a case, so both UUIDs are set for any non-null type; a null type throws
     * NullPointerException at the switch.
     */
    public static void read(String mac, ReadType type) {
        UUID characteristicsUuid = null;
        UUID serviceUuid = null;

        switch (type) {
            case READ_MEASURE_DATA:
                serviceUuid = measureServiceUuid;
                characteristicsUuid = measureDataUuid;
                break;
            case READ_MEASURE_DATA_300:
                serviceUuid = measureServiceUuid;
                characteristicsUuid = measureData300Uuid;
                break;
            case READ_DEVICE_MODEL:
                serviceUuid = deviceInfoServiceUuid;
                characteristicsUuid = modelUuid;
                break;
            case READ_DEVICE_SERIAL:
                serviceUuid = deviceInfoServiceUuid;
                characteristicsUuid = serialUuid;
                break;
            case READ_DEVICE_FIRMWARE:
                serviceUuid = deviceInfoServiceUuid;
                characteristicsUuid = firmwareUuid;
                break;
            case READ_DEVICE_HARDWARE:
                serviceUuid = deviceInfoServiceUuid;
                characteristicsUuid = hardwareUuid;
                break;
            case READ_DEVICE_MANUFACTURER:
                serviceUuid = deviceInfoServiceUuid;
                characteristicsUuid = manufacturerUuid;
                break;
            default:
                break;
        }
        // The payload is null here, unlike every write made by sendCommand.
        BleManager.getInstance().transfer(mac, serviceUuid, characteristicsUuid, null);
    }

    /**
     * 发送指令
     */
    public static void sendCommand(String mac, Command command) {
        sendCommand(mac, command, null);
    }

    //查询缓存记录（参数：起始条数）
    public static void queryCacheRecord(String mac, int from) {
        // Bytes 0 and 1 match the 0x04/0x02 pair that handleStatus decodes as a record reply, and
        // bytes 3 and 4 hold from as a big-endian 16-bit number. For example, from = 300 gives
        // 0x01 0x2C; only the low 16 bits survive, so 65536 sends 0x00 0x00.
        byte[] data = new byte[]{
                0x04,
                0x02,
                0x00,
                (byte) ((from >>> 8) & 0xFF),
                (byte) (from & 0xFF),
                0x00,
                0x00
        };
        sendCommand(mac, Command.QUERY_CACHE_RECORD, data);
    }

    /**
     * A caller-supplied frame is sent as is, while a null one is replaced by the command's fixed
     * frame; QUERY_CACHE_RECORD has no fixed frame here.
     */
    private static void sendCommand(String mac, Command command, byte[] data) {
        if (data == null) {
            switch (command) {
                case START_MEASURE:
                    // When BaseApplication reports the firmware as supported, bytes 1 to 6 carry a
                    // fixed non-zero tail; otherwise they are zero.
                    if (BaseApplication.isFirmwareSupported()) {
                        data = new byte[]{0x01, (byte) 0xD0, (byte) 0xD1,
                                (byte) 0xD2, (byte) 0xD3, (byte) 0xD4, (byte) 0xD5};
                    } else {
                        //开始测量
                        data = new byte[]{0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                    }
                    break;
                case STOP_MEASURE:
                    //停止测量
                    data = new byte[]{0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                    break;
                case QUERY_MEASURE_STATE:
                    //查询测量状态
                    data = new byte[]{0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                    break;
                case QUERY_CACHE_NUM:
                    //查询缓存条数
                    data = new byte[]{0x04, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};
                    break;
                case CLEAR_CACHE:
                    //清除缓存
                    data = new byte[]{0x04, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00};
                    break;

            }
        }

        // Every command frame goes to the control characteristic of the measuring service,
        // whatever the command.
        BleManager.getInstance().transfer(mac, measureServiceUuid, measureWriteUuid, data);
    }

    /**
     * 读取设备信息
     */
    protected static void readDeviceInfo(String mac) {
        // Issues five reads in a row without waiting; storeDeviceInfo matches each reply by
        // characteristic UUID, so their order of arrival does not matter.
        read(mac, ReadType.READ_DEVICE_MODEL);
        read(mac, ReadType.READ_DEVICE_SERIAL);
        read(mac, ReadType.READ_DEVICE_FIRMWARE);
        read(mac, ReadType.READ_DEVICE_HARDWARE);
        read(mac, ReadType.READ_DEVICE_MANUFACTURER);
    }

    /**
     * 获取UUID
     */
    protected static Pair<UUID, UUID> getNotifyUuids() {
        // The pair's first element is the measuring service and its second the FFF4
        // characteristic.
        Pair<UUID, UUID> pair = new Pair<UUID, UUID>(measureServiceUuid, measureExtraUuid);
        return pair;
    }

    /**
     * 解析返回信息
     */
    protected static void handleNotification(String mac, UUID serviceUuid, UUID characteristicsUuid, byte[] data) {
        //根据返回的数据进行处理
        if (deviceInfoServiceUuid.equals(serviceUuid)) {
            //读取返回数据
            storeDeviceInfo(mac, serviceUuid, characteristicsUuid, data);
        } else if (measureServiceUuid.equals(serviceUuid)) {
            // Other characteristics of the measuring service, and services other than the two
            // known ones, are ignored.
            if (measureDataUuid.equals(characteristicsUuid)) {
                parseMeasureData(mac, data);
            } else if (measureData300Uuid.equals(characteristicsUuid)) {
                parseMeasure300(mac, data);
            }
        }

    }

    /**
     * 获取到的详细的信息
     * @see DeviceDeatil
     */
    private static void parseMeasureData(String mac, byte[] data) {
        // Frame layout, all integers big-endian: bytes 0-3 dosage, 4-7 time, 8 status, 9 noise, 10
        // temperature, 11 electricity, 12-15 bias. A frame shorter than 16 bytes throws
        // ArrayIndexOutOfBoundsException.
        int index = 0;
        int dosage = readBigEndianInt(data, index, 4);
        index += 4;
        int time = readBigEndianInt(data, index, 4);
        index += 4;
        // Single-byte fields stay signed Java bytes, so a raw 0xF6 is passed on as -10.
        byte status = data[index];
        index += 1;
        byte noise = data[index];
        index += 1;
        byte temperature = data[index];
        index += 1;
        byte electricity = data[index];
        index += 1;
        int bias = readBigEndianInt(data, index, 4);

        // Dosage is in hundredths: 1234 splits into "12" and "34", 1205 into "12" and "05". Bias
        // is truncated to whole units, so 150 and 199 both give "1".
        DeviceDeatil deviceDeatil = new DeviceDeatil();
        //测量值
        deviceDeatil.setNumL(String.valueOf(dosage / 100));
        deviceDeatil.setNumR(String.format("%02d", dosage % 100));

        //设备状态
        deviceDeatil.setDeviceStatus(status);
        //声音值
        deviceDeatil.setNoiseValue(noise);
        //温度值
        deviceDeatil.setTemperature(temperature);
        //电量
        deviceDeatil.setEnergy(electricity);
        //误差值
        deviceDeatil.setOffeset(String.valueOf(bias / 100));
        //测量时间
        deviceDeatil.setDeviceTime(time);
        //设备型号
        deviceDeatil.setDeviceVersion(BaseApplication.clientId);


        // The device version is the model string that readDeviceInfo read and storeDeviceInfo
        // cached.
        BleManager.getInstance().getListener(mac).onDeviceDetail(deviceDeatil);
    }

    /**
     * Assembles count bytes from offset with the first byte most significant, so bytes 0x00 0x00
     * 0x04 0xD2 give 1234. With count 4, a first byte of 0x80 or more makes the result negative,
     * and offset + count must stay within the array.
     */
    private static int readBigEndianInt(byte[] data, int offset, int count) {
        int value = 0;
        for (int i = offset + count - 1; i >= offset; i--) {
            // Masking with 0xFF stops sign extension, so 0xD2 adds 210 rather than -46.
            value |= ((data[i] & 0xFF) << (offset + count - 1 - i) * 8);
        }

        return value;
    }

    /**
     * 1~300个信号强度值测量
     */
    private static void parseMeasure300(String mac, byte[] data) {
        int index = 0;
        // The value comes in hundredths, so raw 12345 becomes 123.45; bytes 4-7 are the time, so
        // the frame needs at least 8 bytes.
        float value = readBigEndianInt(data, index, 4) / 100f;
        index += 4;
        int time = readBigEndianInt(data, index, 4);
        BleManager.getInstance().getListener(mac).onReceiveMeasureData300(value, time);
    }

    /**
     * 储存设备信息
     */
    private static void storeDeviceInfo(String mac, UUID serviceUuid, UUID characteristicsUuid, byte[] data) {
        // new String(byte[]) decodes with the platform default charset. The fields written below
        // are global rather than per device, so each reply replaces the value from any earlier
        // one.
        String info = new String(data);
        if (modelUuid.equals(characteristicsUuid)) {
            BaseApplication.clientId = info;
        } else if (serialUuid.equals(characteristicsUuid)) {
            BaseApplication.serialNumber = info;
        } else if (firmwareUuid.equals(characteristicsUuid)) {
            BaseApplication.firmwareVersion = info;
        } else if (hardwareUuid.equals(characteristicsUuid)) {
            BaseApplication.hardwareVersion = info;
        } else if (manufacturerUuid.equals(characteristicsUuid)) {
            BaseApplication.manufacturer = info;
        }
    }

    protected static void handleStatus(String mac, byte[] data) {
        BleManager.ConnectListener listener = BleManager.getInstance().getListener(mac);
        // Acknowledgement layout: byte 0 is the command type, byte 1 the subtype for cache
        // commands, and byte 3 the success flag, where only 0x01 counts as success; types other
        // than 0x01 to 0x04 are ignored.
        int type = data[0];
        int boolStatus = data[3];
        if (type == 0x01) {
            listener.onStartMeasureCmd(boolStatus == 0x01);
        } else if (type == 0x02) {
            listener.onStopMeasureCmd(boolStatus == 0x01);
        } else if (type == 0x03) {
            listener.onQueryMeasureStateCmd(boolStatus == 0x01);
        } else if (type == 0x04) {
            // Subtypes mirror the outgoing frames: 0x01 answers the cache count query, 0x02 a
            // record query and 0x03 a clear.
            int subType = data[1];
            if (subType == 0x01) {
                // The cached-record count is read from bytes 4-5 and reported as -1 on failure.
                // Two bytes read this way never give a negative value.
                int value = -1;
                if (boolStatus == 0x01) {
                    value = readBigEndianInt(data, 4, 2);
                }
                listener.onQueryCacheNum(value);
            } else if (subType == 0x02) {
                // On failure both stay -99, so the listener gets -0.99 and -99. Otherwise time is
                // bytes 4-7 and value is bytes 8-11 in hundredths.
                int time = -99;
                int value = -99;
                // A successful record reply must be at least 12 bytes long.
                if (boolStatus == 0x01) {
                    time = readBigEndianInt(data, 4, 4);
                    value = readBigEndianInt(data, 8, 4);
                }
                listener.onQueryCacheRecord(value / 100f, time);
            } else if (subType == 0x03) {
                listener.onClearCacheCmd(boolStatus == 0x01);
            }
        }
    }

}
