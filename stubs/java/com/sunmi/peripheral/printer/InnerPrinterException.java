/*
 * Plain stand-in for the Sunmi printer service (a device): the error a bind or unbind can raise.
 */
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {

    public InnerPrinterException(String message) {
        super(message);
    }
}
