/*
 * openAndRunService replays the launch. It resolves the launcher intent, builds ServerNotiAct,
 * checks that it finishes after starting LoadingAct and ServerPushService, and then creates and
 * starts that service by hand, because Robolectric only records startService. The service then
 * asks the stub server for notices. The tests wait on the looper either for a NotifacationShowAct
 * intent when notices are stored, or for the service stopping itself when there are none.
 */
package com.mividor.paybox.activity;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mividor.paybox.activity.personal.PersonalTestSupport;
import com.mividor.paybox.broadcastreciever.NotifacationShowAct;
import com.mividor.paybox.service.ServerPushService;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

/**
 * Server notices: ServerNotiAct starts ServerPushService (c_notice) and the app; notices come back
 * through NotifacationReciever to NotifacationShowAct's NotificationDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerNotiActTest {

    private Store store;
    private Application app;

    @Before
    public void setUp() {
        // Resets the store, so only the notices a test adds are served.
        store = server().store();
        PersonalTestSupport.clearAppSession();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens ServerNotiAct, checks what it starts, and runs the notice service it asked for. */
    private ServiceController<ServerPushService> openAndRunService() {
        // Resolved from the manifest, so this also checks that ServerNotiAct is the declared
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ServerNotiAct.class.getName(), launch.getComponent().getClassName());
        ServerNotiAct act = Robolectric.buildActivity(ServerNotiAct.class, launch).setup().get();
        assertTrue(act.isFinishing());
        // Each getNext call removes its entry from the application shadow's queue, so the activity
        // and the service are each read once, in this order.
        assertEquals(LoadingAct.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServerPushService.class.getName(), service.getComponent().getClassName());
        // Runs onStartCommand with flags 0 and start id 1, which lets the service stop itself
        // later.
        return Robolectric.buildService(ServerPushService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void aServerNoticeIsShownUntilAcknowledged() {
        // Two notices share one title; the dialog shows the title once and lists both, the second
        // at row 1.
        store.personal.addNotice("系统维护通知", "今晚 23:00 至 24:00 系统维护，暂停交易。");
        store.personal.addNotice("系统维护通知", "维护期间手环支付不受影响。");
        openAndRunService();

        final Intent[] shown = new Intent[1];
        // Read from the application shadow, since the service, not an activity, starts the notice
        // screen once the answer arrives.
        waitFor(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(NotifacationShowAct.class.getName(), shown[0].getComponent().getClassName());

        NotifacationShowAct showAct = Robolectric.buildActivity(NotifacationShowAct.class, shown[0]).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("系统维护通知", ((TextView) dialog.findViewById(R.id.noty_title_dialog)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.notifacation_listview);
        // Creates the row views, so getChildCount counts the two notices.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("维护期间手环支付不受影响。",
                ((TextView) list.getChildAt(1).findViewById(R.id.content_text_noty)).getText().toString());

        // Acknowledging closes the dialog and also finishes the host activity.
        dialog.findViewById(R.id.know_text_noty).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(showAct.isFinishing());
    }

    @Test
    public void withoutNoticesNothingIsShownAndTheServiceStops() {
        final ServiceController<ServerPushService> service = openAndRunService();
        // waitFor fails after 30 s if the service keeps running; once it has stopped, no activity
        // has been started.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
