/*
 * Five distinct integer codes, 1 through 5, for MQTT connection and message states.
 */
package com.prilaren.recycle.mqtt;

public class MqttTag {
    public static final int MQTT_STATE_CONNECTED=1;
    public static final int MQTT_STATE_LOST=2;
    public static final int MQTT_STATE_FAIL=3;
    public static final int MQTT_STATE_RECEIVE=4;
    public static final int MQTT_STATE_SEND_SUCC=5;
}
