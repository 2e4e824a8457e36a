/*
 * Small working replacement for com.bigkoo.pickerview, which no package registry serves: receives
 * the chosen index of each level when the options picker is confirmed (0 for a level not shown).
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
