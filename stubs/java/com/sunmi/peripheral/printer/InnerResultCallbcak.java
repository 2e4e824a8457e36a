/*
 * Plain stand-in for the Sunmi printer service (a device): receives the outcome of a print
 * command (the name keeps the spelling the app uses).
 */
package com.sunmi.peripheral.printer;

public abstract class InnerResultCallbcak {

    public abstract void onRunResult(boolean isSuccess);

    public abstract void onReturnString(String result);

    public abstract void onRaiseException(int code, String msg);

    public abstract void onPrintResult(int code, String msg);
}
