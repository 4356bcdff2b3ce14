package com.example.ytds_yiti;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * The host's TabActivity: the TabHost is the one in the activity's layout (Robolectric's own
 * shadow hands out a new empty one, whose setup() finds no tabs). Tabs are recorded by
 * Robolectric's ShadowTabHost; it starts no child screen (see AppHost.child).
 */
@Implements(TabActivity.class)
public class ShadowLayoutTabActivity extends ShadowActivityGroup {
    @RealObject
    private TabActivity realTabActivity;

    @Implementation
    protected TabHost getTabHost() {
        return (TabHost) realTabActivity.findViewById(android.R.id.tabhost);
    }

    @Implementation
    protected TabWidget getTabWidget() {
        return getTabHost().getTabWidget();
    }
}
