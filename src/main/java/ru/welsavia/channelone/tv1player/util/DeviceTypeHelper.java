/*
 * Holds a device type code string in a lazily created, double-checked singleton. The value is null
 * until setupDeviceTypeString runs, which sets it to the ANDROID code "3"; later calls keep the
 * value already set.
 */
package ru.welsavia.channelone.tv1player.util;

public class DeviceTypeHelper {
    private static volatile DeviceTypeHelper instance;

    private String type = null;

    public static DeviceTypeHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceTypeHelper.class) {
                if (instance == null) {
                    instance = new DeviceTypeHelper();
                }
            }
        }
        return instance;
    }

    public void setupDeviceTypeString() {
        if (type == null) {
            setType(DEVICE_TYPE.ANDROID.toString());
        }
    }

    public String getDeviceType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }

    /**
     * Numeric codes carried as strings; toString returns the code, not the constant name.
     */
    private enum DEVICE_TYPE {
        UNDEFINED("0"),
        IOS("2"),
        ANDROID("3"),
        OTHER("7");

        private final String text;

        DEVICE_TYPE(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

}
