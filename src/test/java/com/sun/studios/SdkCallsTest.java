/*
 * Tests drive the SDK's own dialog, device and widget classes against the WatchHub that Phone
 * binds, checking that each call lands in the hub's record of the watch screen and that events the
 * hub sends come back to the app's listeners. Every test first calls initialize for a fresh phone
 * and SDK, then builds a dialog whose onCreate runs only after the hub's create event is delivered
 * inside phone.settle(). Assertions read hub.top(), whose widgets are numbered from 1 in the order
 * the app added them.
 */
package com.sun.studios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cup.Scup;
import com.samsung.android.sdk.cup.ScupDevice;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupListBox;
import com.samsung.android.sdk.cup.ScupSpinner;
import com.samsung.android.sdk.cup.ScupThumbnailListBox;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.Phone;
import standin.WatchHub;

/** The SDK's own calls that the app does not make, as a caller would use them against the hub. */
public class SdkCallsTest extends PhoneTest {

    /**
     * Must run before any ScupDevice or ScupDialog is built; it replaces the inherited phone and
     * hub with a phone made by "samsung" that has the hub's service installed, and Scup.initialize
     * throws SsdkUnsupportedException if the SDK refuses the device.
     */
    private void initialize() throws SsdkUnsupportedException {
        phone = new Phone("samsung", true);
        hub = phone.hub;
        new Scup().initialize(phone.app);
    }

    @Test
    public void deviceReportsTheHubAndRegistersWithIt() throws Exception {
        initialize();
        List<String> events = new ArrayList<>();
        ScupDevice device = new ScupDevice(phone.app, new ScupDevice.ConnectionListener() {
            @Override
            public void onConnect() {
                events.add("connect");
            }

            @Override
            public void onDisconnect() {
                events.add("disconnect");
            }

            @Override
            public void onReady() {
                events.add("ready");
            }
        });
        // The hub posts its connect event to the main looper, so the list stays empty until settle
        // runs it.
        phone.settle();
        assertEquals(List.of("ready", "connect"), events);
        assertEquals(ScupDevice.STATE_CONNECTED, device.isConnected());
        // Each figure comes from the hub's feature table: major 2, minor 0 and patch 1 give
        // "2.0.1".
        assertEquals("2.0.1", device.getVersionName());
        assertEquals(2, device.getVersionCode());
        assertEquals(1048576, device.getDialogResourceLimitSize());
        assertFalse(device.isRegistered());
        // The hub keeps one registered flag, so isRegistered follows whichever of register and
        // unregister came last.
        assertTrue(device.register());
        assertTrue(device.isRegistered());
        assertTrue(device.unregister());
        assertFalse(device.isRegistered());
    }

    @Test
    public void listBoxItemsReachTheHubAndItsItemEventsReachTheirListeners() throws Exception {
        initialize();
        // Both start at -1 so a listener that never fires fails the test; an array lets the
        // lambdas write despite being effectively final.
        int[] clicked = {-1, -1};
        new ScupDialog(phone.app) {
            @Override
            protected void onCreate() {
                super.onCreate();
                ScupListBox list = new ScupListBox(this);
                list.addItem(1, "one");
                list.addItem(2, "two");
                list.setItemClickListener((sender, itemId, buttonId, checked) -> clicked[0] = itemId);
                list.show();
                ScupThumbnailListBox thumbnails = new ScupThumbnailListBox(this);
                Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                red.eraseColor(Color.RED);
                thumbnails.addItem(7, red);
                thumbnails.setClickListener((box, id) -> clicked[1] = id);
                thumbnails.show();
            }
        };
        phone.settle();
        // Widget 1 is the list box and widget 2 the thumbnails; the hub's item maps keep insertion
        // order.
        assertEquals(List.of("one", "two"), new ArrayList<>(hub.top().widget(1).items.values()));
        assertEquals(List.of(7), new ArrayList<>(hub.top().widget(2).items.keySet()));
        // A width of 8 matches the 8x8 bitmap, showing its bytes were fetched in full during
        // settle.
        assertEquals(8, picture(hub.top().widget(2)).getWidth());
        // Each click echoes the listener hash the app registered and throws if the widget has
        // none.
        hub.click(1, 2);
        hub.click(2, 7);
        phone.settle();
        assertEquals(2, clicked[0]);
        assertEquals(7, clicked[1]);
    }

    @Test
    public void dialogCallsReachTheHub() throws Exception {
        initialize();
        // Settling before the first call matters: the hub drops frames for a dialog id it has not
        // yet created.
        ScupDialog dialog = new ScupDialog(phone.app);
        phone.settle();
        dialog.setTitle("Remote");
        dialog.showToast("hello", ScupDialog.TOAST_DURATION_LONG);
        dialog.vibrate(ScupDialog.VIBRATION_TYPE_SHORT);
        dialog.setWidgetGap(10f);
        assertEquals("Remote", hub.top().title);
        assertEquals(List.of("hello"), hub.toasts);
        // The hub keeps only the parameters of the last call of each function id; the vibration
        // type arrives as a byte.
        assertEquals(List.of((byte) ScupDialog.VIBRATION_TYPE_SHORT), hub.top().calls.get(0x3A));
        assertEquals(List.of(10f), hub.top().calls.get(0x3E));
        dialog.finish();
        // finish removes the dialog from the hub's list, so nothing is left.
        assertTrue(hub.dialogs().isEmpty());
    }

    @Test
    public void dialogsBuiltWhileTheBindingIsPendingAllReachTheHub() throws Exception {
        initialize();
        new ScupDialog(phone.app);
        new ScupDialog(phone.app);
        phone.settle();
        // Both dialogs are created when the binding completes, so neither is lost.
        assertEquals(2, hub.dialogs().size());
    }

    @Test
    public void spinnerAndListBoxChangesReachTheHubAsLastSet() throws Exception {
        initialize();
        List<Object> widgets = new ArrayList<>();
        new ScupDialog(phone.app) {
            @Override
            protected void onCreate() {
                super.onCreate();
                ScupSpinner spinner = new ScupSpinner(this, 2);
                for (int i = 0; i < 3; i++) {
                    spinner.addTextItem(i, "item " + i);
                }
                spinner.show();
                ScupListBox list = new ScupListBox(this);
                list.addItem(1, "one");
                list.show();
                widgets.add(spinner);
                widgets.add(list);
            }
        };
        phone.settle();
        ScupSpinner spinner = (ScupSpinner) widgets.get(0);
        ScupListBox list = (ScupListBox) widgets.get(1);
        // removing an item that is not the current one keeps the current one
        spinner.setCurrentItem(2);
        spinner.removeItem(1);
        // The hub's current id is whatever the app last sent, so both sides must agree after the
        // removal.
        assertEquals(hub.top().widget(1).current, spinner.getCurrentItemId());
        // a colour changed in the array that getTextColor gives goes to the hub
        int[] colors = spinner.getTextColor();
        colors[0] = Color.RED;
        spinner.setTextColor(colors);
        assertArrayEquals(colors, (int[]) hub.top().widget(1).calls.get(21).get(0));
        // a null button text clears the text
        list.setItemButtonText(1, "Go");
        list.setItemButtonText(1, null);
        // The second call overwrites the first, leaving item 1 with an empty string.
        assertEquals(List.of(1, ""), hub.top().widget(2).calls.get(27));
    }

    @Test
    public void recoveryReplaysTheTitleButtonAndTheListItemsLeft() throws Exception {
        initialize();
        // One bitmap serves the title button and the list icon.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        List<ScupListBox> lists = new ArrayList<>();
        ScupDialog dialog = new ScupDialog(phone.app) {
            @Override
            protected void onCreate() {
                super.onCreate();
                ScupListBox list = new ScupListBox(this);
                list.addItem(1, "one");
                list.addItem(2, "two");
                list.setItemIcon(1, red);
                list.show();
                lists.add(list);
            }
        };
        phone.settle();
        dialog.setTitleButton(red);
        // Removed before recovery, so the replay must leave item 1 out.
        lists.get(0).removeItem(1);
        WatchHub.Dialog shown = hub.top();
        // The image ids are kept before clearing so the replay can be compared with them.
        int[] titleButton = shown.images.get(0x15);
        // the watch lost the dialog's contents and asks for them again (RECV_RECOVERY)
        shown.images.clear();
        shown.widgets.clear();
        hub.send(shown, shown.id, WatchHub.DIALOG, 0x09);
        phone.settle();
        assertArrayEquals(titleButton, shown.images.get(0x15));
        assertEquals(List.of("two"), new ArrayList<>(shown.widget(1).items.values()));
    }
}
