package com.dorrarex.SDK;

/**
 * Connection kinds with fixed integer codes 0 to 2.
 */
public enum ConnectionType {

    /**
     * Default type
     */
    DEFAULT(0),

    /**
     * Mobile data
     */
    MOBILE(1),

    /**
     * Wifi
     */
    WIFI(2);

    /**
     * The type value
     */
    private final int value;

    /**
     * Initializes the class with the given type code
     *
     * @param value The type code
     */
    ConnectionType(int value) {
        this.value = value;
    }

    /**
     * Creates ConnectionType from value
     *
     * @param value The connection value
     * @return A ConnectionType
     */
    public static ConnectionType fromValue(int value) {

        switch (value) {
            case 0:
                return ConnectionType.DEFAULT;
            case 1:
                return ConnectionType.MOBILE;
            case 2:
                return ConnectionType.WIFI;
            // Any other code, such as -1 or 7, maps to DEFAULT instead of throwing.
            default:
                return ConnectionType.DEFAULT;
        }
    }
}
