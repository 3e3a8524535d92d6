// Stand-in for achartengine's chart view (org.achartengine.GraphicalView); achartengine is not served, so the
// chart view is a plain View that draws nothing.
package org.achartengine;

import android.content.Context;
import android.view.View;

public class GraphicalView extends View {

    public GraphicalView(Context context) {
        super(context);
    }
}
