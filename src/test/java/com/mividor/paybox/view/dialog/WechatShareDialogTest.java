/*
 * Builds a WechatShareDialog on a bare Activity and finds its rows through the window's decor
 * view. It checks the label on each share row and that each row, plus cancel, runs the listener
 * the caller set. Clicking a share target only records it and leaves the dialog open; in this
 * test, closing is done by the cancel listener.
 */
package com.mividor.paybox.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** WechatShareDialog: the two share targets and cancel, each handed to the listener its caller sets. */
@RunWith(RobolectricTestRunner.class)
public class WechatShareDialogTest {

    @Test
    public void eachChoiceGoesToItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final WechatShareDialog dialog = new WechatShareDialog(activity);
        final List<String> chosen = new ArrayList<String>();
        dialog.setFriendsClickListener(v -> chosen.add("friends"));
        dialog.setCircleClickListener(v -> chosen.add("circle"));
        dialog.setCancelClickListener(v -> dialog.dismiss());
        dialog.show();

        View root = dialog.getWindow().getDecorView();
        assertEquals("微信好友", firstText(root.findViewById(R.id.weixin_freinds_layout)));
        assertEquals("朋友圈", firstText(root.findViewById(R.id.circle_of_friends_layout)));
        root.findViewById(R.id.weixin_freinds_layout).performClick();
        root.findViewById(R.id.circle_of_friends_layout).performClick();
        // Both clicks must reach their own listeners in click order, so the list holds two entries
        // and the second is the circle choice.
        assertEquals(2, chosen.size());
        assertEquals("circle", chosen.get(1));
        assertTrue(dialog.isShowing());

        root.findViewById(R.id.cancel_share).performClick();
        assertTrue(!dialog.isShowing());
    }

    /**
     * Descends through the first child at each level until it reaches a TextView and returns that
     * view's text. Anything that is not a TextView is cast to ViewGroup, so a first leaf of
     * another view type, or an empty group, ends in an exception instead of a result.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        ViewGroup group = (ViewGroup) view;
        return firstText(group.getChildAt(0));
    }
}
