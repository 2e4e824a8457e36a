package com.prilaren.recycle.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * TabHost whose tabs stand for support-library Fragments. The fragments are shown by the screen's
 * ViewPager in the container it owns, so this host adds none of them: each tab gets an empty
 * content view, and the screen follows tab changes through OnTabChangeListener and getCurrentTab.
 */
public class FragmentTabHost extends TabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Prepares the tab bar. The manager and container id belong to the pager that shows the
     * fragments and are not used here.
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        ensureHierarchy(context);
        super.setup();
    }

    /**
     * Adds a tab for the fragment; args, when given, become the fragment's arguments.
     */
    public void addTab(TabSpec tabSpec, Fragment fragment, Bundle args) {
        if (args != null && fragment != null && !fragment.isAdded()) {
            fragment.setArguments(args);
        }
        tabSpec.setContent(new EmptyTabFactory(getContext()));
        addTab(tabSpec);
    }

    //布局中没有 tabs / tabcontent 时补上, TabHost.setup() 需要它们
    private void ensureHierarchy(Context context) {
        if (findViewById(android.R.id.tabs) == null) {
            TabWidget tabWidget = new TabWidget(context);
            tabWidget.setId(android.R.id.tabs);
            tabWidget.setOrientation(TabWidget.HORIZONTAL);
            addView(tabWidget, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (findViewById(android.R.id.tabcontent) == null) {
            FrameLayout tabContent = new FrameLayout(context);
            tabContent.setId(android.R.id.tabcontent);
            addView(tabContent, new FrameLayout.LayoutParams(0, 0));
        }
    }

    private static class EmptyTabFactory implements TabContentFactory {
        private final Context mContext;

        EmptyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
