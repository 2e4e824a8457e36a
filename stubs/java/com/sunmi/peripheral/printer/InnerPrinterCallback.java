/*
 * Plain stand-in for the Sunmi printer service (a device): told by InnerPrinterManager when the
 * built-in printer service is connected.
 */
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {

    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
