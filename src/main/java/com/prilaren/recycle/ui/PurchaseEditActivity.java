/*
 * Declares an empty activity that only inherits what BaseActivity provides.
 */
package com.prilaren.recycle.ui;

public class PurchaseEditActivity extends BaseActivity  {
}
