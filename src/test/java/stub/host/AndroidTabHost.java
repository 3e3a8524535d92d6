package stub.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in: Robolectric's own TabHost shadow keeps the tabs in a list and puts their
 * indicators into the TabHost itself (label indicators not at all), so no tab bar shows. This
 * shadow implements nothing, so Android's own TabHost runs: indicators go into the TabWidget.
 * Chosen through "shadows" in robolectric.properties.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {

    /** Android's own TabSpec, so that its indicator is made by TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }
}
