package com.prilaren.recycle.bean;

/**
 * Answer to a QR code lookup; the app reads none of its fields.
 */
public class BindQrcode {
}
