/*
 * Stand-in for a device: the hub (the phone-side service behind the action
 * "com.samsung.android.sdk.cup.ScupService") and the watch it draws on. It keeps what the app
 * sends as the watch screen, fetches the images the app announces, and sends the app the watch
 * user's acts the way the SDK reads them.
 */
package standin;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.samsung.android.sdk.cup.IcupIPCCallback;
import com.samsung.android.sdk.cup.IcupIPCInterface;
import com.samsung.android.sdk.cup.ScupIPCCommand;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WatchHub extends IcupIPCInterface.Stub {

    /** The watch's figures: a 432 x 128 pixel screen, its size in points. */
    private static final Map<String, String> FEATURES = Map.ofEntries(
            Map.entry("VERSIONCODE", "2"), Map.entry("WIDTHPIXEL", "432"), Map.entry("HEIGHTPIXEL", "128"),
            Map.entry("WIDTH", "127"), Map.entry("HEIGHT", "38"), Map.entry("DPI", "245"),
            Map.entry("DIALOGSIZELIMIT", "1048576"), Map.entry("MAJORVERSION", "2"),
            Map.entry("MINORVERSION", "0"), Map.entry("PATCHVERSION", "1"));

    public static final int DIALOG = 2, LABEL = 3, BUTTON = 4, LIST_BOX = 5, SPINNER = 6, THUMBNAILS = 7;
    private static final String[] CLASS_NAMES = {"", "", "dialog", "label", "button", "listbox",
            "spinner", "thumbnails"};

    /** A widget on a watch dialog, as the app last set it. */
    public static final class Widget {
        public final int classId;
        public final short id;
        public boolean shown;
        public String text;
        public final Map<Integer, String> items = new LinkedHashMap<>();
        public int current = -1;
        /** The image ids of each function that sets images, by function id. */
        public final Map<Integer, int[]> images = new LinkedHashMap<>();
        public final Map<String, Integer> listeners = new HashMap<>();
        /** The parameters of the last call of each function, by function id. */
        public final Map<Integer, List<Object>> calls = new HashMap<>();

        Widget(int classId, short id) {
            this.classId = classId;
            this.id = id;
        }
    }

    /** A dialog on the watch with its widgets in the order the app added them. */
    public static final class Dialog {
        public final short id;
        public boolean created;
        public boolean backEnabled = true;
        public String title = "";
        public final List<Widget> widgets = new ArrayList<>();
        public final Map<Integer, int[]> images = new LinkedHashMap<>();
        public final Map<String, Integer> listeners = new HashMap<>();
        public final Map<Integer, List<Object>> calls = new HashMap<>();

        Dialog(short id) {
            this.id = id;
        }

        public Widget widget(int number) {
            return widgets.get(number - 1);
        }
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private IcupIPCCallback mCallback;
    private boolean mRegistered;
    private final List<Dialog> mDialogs = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    private int mToastsPrinted;
    /** The size the app announced for each image, and the bytes that arrived for it. */
    private final Map<Integer, int[]> mImageSizes = new HashMap<>();
    public final Map<Integer, byte[]> imageData = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> mImagesArriving = new HashMap<>();

    @Override
    public synchronized void setCallback(IcupIPCCallback callback, String packageName) {
        mCallback = callback;
        if (callback == null) {
            return;
        }
        // the watch is there: the app hears of it, and dialogs added while it was away get created
        mMain.post(() -> deliver(new ScupIPCCommand(0x80000001, null, 0)));
        for (Dialog dialog : mDialogs) {
            create(dialog);
        }
    }

    @Override
    public String getRemoteDeviceFeature(String name) {
        return FEATURES.getOrDefault(name, "");
    }

    @Override
    public synchronized int sendCommand(ScupIPCCommand command) {
        switch (command.getCommand()) {
            case 10:
                return mRegistered ? 1 : 0;
            case 2:
            case 4:
                mRegistered = command.getCommand() == 2;
                return 1;
            case 0:
                onFrame(ByteBuffer.wrap(command.getData()).order(ByteOrder.LITTLE_ENDIAN));
                return 1;
            default:
                return 0;
        }
    }

    /** Header: dialog id, instance id (shorts), class id, function id; then typed parameters. */
    private void onFrame(ByteBuffer frame) {
        short dialogId = frame.getShort(0);
        short instanceId = frame.getShort(2);
        int classId = frame.get(4) & 0x7F;
        int function = frame.get(5) & 0x3F;
        if (classId == DIALOG && (function == 0 || function == 4)) {
            Dialog dialog = new Dialog(dialogId);
            mDialogs.add(dialog);
            create(dialog);
            return;
        }
        Dialog dialog = dialog(dialogId);
        if (dialog == null) {
            return;
        }
        if (classId == DIALOG && function == 0x25) {
            // image data: id and length, then the raw bytes
            ByteArrayOutputStream image = mImagesArriving.get(frame.getInt(7));
            if (image != null) {
                image.write(frame.array(), 16, frame.getInt(12));
                if (image.size() == mImageSizes.get(frame.getInt(7))[2]) {
                    imageData.put(frame.getInt(7), image.toByteArray());
                }
            }
            return;
        }
        List<Object> p = read(frame, 6, frame.limit());
        if (p == null) {
            // a device drops a frame it cannot read
            System.out.println("hub: unreadable frame " + Arrays.toString(frame.array()));
            return;
        }
        if (classId == DIALOG) {
            dialog.calls.put(function, p);
            onDialogCall(dialog, function, p);
        } else {
            for (Widget widget : dialog.widgets) {
                if (widget.id == instanceId) {
                    onWidgetCall(dialog, widget, function, p);
                }
            }
        }
    }

    /**
     * Reads the typed parameters of a frame: a header byte (0xC0, 0x10 when another follows, the
     * type in the low bits) and the value. An int header starts one int or a count byte and that
     * many ints: the reading that ends the frame where the headers say wins.
     */
    static List<Object> read(ByteBuffer frame, int at, int end) {
        List<Object> params = new ArrayList<>();
        return read(frame, at, end, params) ? params : null;
    }

    private static boolean read(ByteBuffer f, int at, int end, List<Object> params) {
        if (at >= end || (f.get(at) & 0xC0) != 0xC0) {
            return false;
        }
        boolean more = (f.get(at) & 0x10) != 0;
        int type = f.get(at++) & 0x07;
        switch (type) {
            case 0:
                return !more && at == end;
            case 1:
                return at + 1 <= end && then(f, f.get(at), at + 1, end, more, params);
            case 2:
                return at + 2 <= end && then(f, f.getShort(at), at + 2, end, more, params);
            case 3: {
                if (at + 4 <= end && then(f, f.getInt(at), at + 4, end, more, params)) {
                    return true;
                }
                int[] array = new int[at < end ? f.get(at) & 0xFF : 0];
                if (at >= end || at + 1 + 4 * array.length > end) {
                    return false;
                }
                for (int i = 0; i < array.length; i++) {
                    array[i] = f.getInt(at + 1 + 4 * i);
                }
                return then(f, array, at + 1 + 4 * array.length, end, more, params);
            }
            case 4:
                return at + 8 <= end && then(f, f.getLong(at), at + 8, end, more, params);
            case 5:
                return at + 4 <= end && then(f, f.getFloat(at), at + 4, end, more, params);
            case 6:
                return at + 8 <= end && then(f, f.getDouble(at), at + 8, end, more, params);
            default: {
                int length = at + 2 <= end ? 2 * f.getShort(at) : -1;
                return length >= 0 && at + 2 + length <= end && then(f,
                        new String(f.array(), at + 2, length, StandardCharsets.UTF_16LE), at + 2 + length, end, more, params);
            }
        }
    }

    private static boolean then(ByteBuffer f, Object value, int at, int end, boolean more, List<Object> params) {
        params.add(value);
        if (more ? read(f, at, end, params) : at == end) {
            return true;
        }
        params.remove(params.size() - 1);
        return false;
    }

    private void onDialogCall(Dialog dialog, int function, List<Object> p) {
        switch (function) {
            case 0x01: mDialogs.remove(dialog); break;
            case 0x12: dialog.title = (String) p.get(0); break;
            case 0x13: dialog.title = (String) p.get(0); image(dialog, dialog.images, function, p, 1); break;
            case 0x11: case 0x15: case 0x16: case 0x18: image(dialog, dialog.images, function, p, 0); break;
            case 0x19: dialog.listeners.put("ok", (Integer) p.get(0)); break;
            case 0x1A: dialog.listeners.put("title", (Integer) p.get(0)); break;
            case 0x29: dialog.listeners.put("back", (Integer) p.get(0)); break;
            case 0x30: dialog.listeners.put("gesture", (Integer) p.get(0)); break;
            case 0x31: dialog.backEnabled = (Byte) p.get(0) != 0; break;
            case 0x1E: toasts.add((String) p.get(0)); break;
            case 0x20: dialog.widgets.add(new Widget((Integer) p.get(0), (Short) p.get(1))); break;
            case 0x27: dialog.widgets.removeIf(w -> w.id == (Short) p.get(0)); break;
            case 0x24:
                // image header: id, type, width, height, stride, length
                mImageSizes.put((Integer) p.get(0), new int[] {(Integer) p.get(2), (Integer) p.get(3), (Integer) p.get(5)});
                mImagesArriving.put((Integer) p.get(0), new ByteArrayOutputStream());
                break;
            default: break;
        }
    }

    private void onWidgetCall(Dialog dialog, Widget widget, int function, List<Object> p) {
        widget.calls.put(function, p);
        if (function == 0x03) {
            widget.shown = true;
        } else if (function == 0x05) {
            image(dialog, widget.images, function, p, 0);
        }
        switch (widget.classId * 0x100 + function) {
            case BUTTON * 0x100 + 0x12: case LABEL * 0x100 + 0x10:
                widget.text = (String) p.get(0);
                break;
            case BUTTON * 0x100 + 0x11: case BUTTON * 0x100 + 0x16: case LABEL * 0x100 + 0x11:
                image(dialog, widget.images, function, p, 0);
                break;
            case LIST_BOX * 0x100 + 18:
                image(dialog, widget.images, function, p, 1);
                break;
            case BUTTON * 0x100 + 0x15: case LIST_BOX * 0x100 + 40:
            case THUMBNAILS * 0x100 + 21:
                widget.listeners.put("click", (Integer) p.get(0));
                break;
            case LABEL * 0x100 + 0x16:
                widget.listeners.put("tap", (Integer) p.get(0));
                break;
            case SPINNER * 0x100 + 26:
                widget.listeners.put("change", (Integer) p.get(0));
                break;
            case SPINNER * 0x100 + 16: case LIST_BOX * 0x100 + 16: case LIST_BOX * 0x100 + 19:
                widget.items.put((Integer) p.get(0), (String) p.get(1));
                // a spinner shows its first item until told otherwise
                if (widget.classId == SPINNER && widget.current < 0) {
                    widget.current = (Integer) p.get(0);
                }
                break;
            case THUMBNAILS * 0x100 + 16:
                widget.items.put((Integer) p.get(0), "image " + Integer.toHexString((Integer) p.get(1)));
                image(dialog, widget.images, function, p, 1);
                break;
            case LIST_BOX * 0x100 + 17: {
                // inserted at an index
                List<Map.Entry<Integer, String>> items = new ArrayList<>(widget.items.entrySet());
                items.add((Integer) p.get(0), Map.entry((Integer) p.get(1), (String) p.get(2)));
                widget.items.clear();
                items.forEach(item -> widget.items.put(item.getKey(), item.getValue()));
                break;
            }
            case LIST_BOX * 0x100 + 42: case THUMBNAILS * 0x100 + 18:
                widget.items.remove((Integer) p.get(0));
                break;
            case LIST_BOX * 0x100 + 43: case THUMBNAILS * 0x100 + 19:
                widget.items.clear();
                break;
            case SPINNER * 0x100 + 29: case THUMBNAILS * 0x100 + 22:
                widget.current = (Integer) p.get(0);
                break;
            default:
                break;
        }
    }

    /** Keeps the ids of an image, or of the images in arrays, given at a parameter, and fetches each. */
    private void image(Dialog dialog, Map<Integer, int[]> images, int function, List<Object> p, int at) {
        int[] ids = p.get(at) instanceof int[] ? (int[]) p.get(at) : new int[] {(Integer) p.get(at)};
        images.put(function, ids);
        for (int id : ids) {
            if (id != 0 && !imageData.containsKey(id) && !mImagesArriving.containsKey(id)) {
                mImagesArriving.put(id, null);
                // as a device does once it has drawn the rest: it asks for the image (RECV_UPDATE_IMAGE)
                mMain.post(() -> send(dialog, dialog.id, DIALOG, 0x0B, id));
            }
        }
    }

    /** Sends a dialog its create event (command 2, RECV_CREATE) once the app is there to hear it. */
    private void create(Dialog dialog) {
        mMain.post(() -> {
            synchronized (this) {
                if (dialog.created || mCallback == null || !mDialogs.contains(dialog)) {
                    return;
                }
                dialog.created = true;
            }
            send(dialog, dialog.id, DIALOG, 0x05);
        });
    }

    private Dialog dialog(short id) {
        for (Dialog dialog : mDialogs) {
            if (dialog.id == id) {
                return dialog;
            }
        }
        return null;
    }

    /** Sends the app a frame for an instance of a dialog, with int, byte and float parameters. */
    public void send(Dialog dialog, short instanceId, int classId, int function, Object... params) {
        ByteBuffer frame = ByteBuffer.allocate(6 + 5 * params.length + 1).order(ByteOrder.LITTLE_ENDIAN);
        frame.putShort(dialog.id).putShort(instanceId).put((byte) classId).put((byte) function);
        for (int i = 0; i < params.length; i++) {
            int more = i < params.length - 1 ? 0x10 : 0;
            if (params[i] instanceof Integer) {
                frame.put((byte) (0xC3 | more)).putInt((Integer) params[i]);
            } else if (params[i] instanceof Float) {
                frame.put((byte) (0xC5 | more)).putFloat((Float) params[i]);
            } else {
                frame.put((byte) (0xC1 | more)).put((Byte) params[i]);
            }
        }
        if (params.length == 0) {
            frame.put((byte) 0xC0);
        }
        deliver(new ScupIPCCommand(0, Arrays.copyOf(frame.array(), frame.position()), frame.position()));
    }

    private void deliver(ScupIPCCommand command) {
        IcupIPCCallback callback;
        synchronized (this) {
            callback = mCallback;
        }
        try {
            if (callback != null) {
                callback.onCommandReceive(command);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the watch user's acts, each echoing the listener hash the app registered ----

    public synchronized Dialog top() {
        return mDialogs.isEmpty() ? null : mDialogs.get(mDialogs.size() - 1);
    }

    public synchronized List<Dialog> dialogs() {
        return new ArrayList<>(mDialogs);
    }

    private Dialog onTop() {
        Dialog top = top();
        if (top == null) {
            throw new IllegalStateException("no dialog on the watch");
        }
        return top;
    }

    /** Presses a button of the top dialog, numbered from 1 as the screen shows. */
    public void press(int number) {
        Dialog top = onTop();
        Widget button = top.widget(number);
        send(top, button.id, BUTTON, 0x02, listener(button.listeners, "click"), (byte) 0);
    }

    /** Taps a label of the top dialog. */
    public void tap(int number) {
        Dialog top = onTop();
        Widget label = top.widget(number);
        send(top, label.id, LABEL, 0x04, listener(label.listeners, "tap"), (byte) 1, 10f, 10f);
    }

    /** Picks an item of a spinner of the top dialog. */
    public void pick(int number, int item) {
        Dialog top = onTop();
        Widget spinner = top.widget(number);
        spinner.current = item;
        send(top, spinner.id, SPINNER, 0x02, listener(spinner.listeners, "change"), (byte) 0, item);
    }

    /** Clicks an item of a list box or of a thumbnail list box of the top dialog. */
    public void click(int number, int item) {
        Dialog top = onTop();
        Widget list = top.widget(number);
        if (list.classId == LIST_BOX) {
            send(top, list.id, LIST_BOX, 41, listener(list.listeners, "click"), (byte) 0, item, 0, (byte) 0);
        } else {
            send(top, list.id, THUMBNAILS, 0x02, listener(list.listeners, "click"), (byte) 0, item);
        }
    }

    /** The back key of the top dialog; a dialog with back disabled shows none. */
    public void back() {
        Dialog top = onTop();
        if (!top.backEnabled) {
            throw new IllegalStateException("this dialog shows no back key");
        }
        send(top, top.id, DIALOG, 0x03, top.listeners.getOrDefault("back", 0), (byte) 0);
    }

    /** The action button of the top dialog, which shows only with a listener. */
    public void ok() {
        Dialog top = onTop();
        send(top, top.id, DIALOG, 0x02, listener(top.listeners, "ok"), (byte) 0);
    }

    private static int listener(Map<String, Integer> listeners, String name) {
        Integer hash = listeners.get(name);
        if (hash == null || hash == 0) {
            throw new IllegalStateException("no " + name + " listener here");
        }
        return hash;
    }

    // ---- the screen as text ----

    public synchronized String screen() {
        StringBuilder out = new StringBuilder(mDialogs.isEmpty() ? "watch: no dialog\n" : "watch:\n");
        for (Dialog dialog : mDialogs) {
            out.append(dialog == top() ? "  [top] " : "  ").append("dialog ").append(dialog.id)
                    .append(dialog.created ? "" : " (not created)")
                    .append(dialog.title.isEmpty() ? "" : " \"" + dialog.title + "\"")
                    .append(dialog.backEnabled ? " back" : "")
                    .append(dialog.listeners.getOrDefault("ok", 0) != 0 ? " ok" : "")
                    .append(images(dialog.images)).append('\n');
            for (int i = 0; i < dialog.widgets.size(); i++) {
                Widget widget = dialog.widgets.get(i);
                out.append("      ").append(i + 1).append(' ').append(CLASS_NAMES[widget.classId])
                        .append(widget.shown ? "" : " (hidden)")
                        .append(widget.text == null ? "" : " \"" + widget.text + "\"")
                        .append(widget.items.isEmpty() ? "" : " items " + widget.items)
                        .append(widget.current < 0 ? "" : " current " + widget.current)
                        .append(images(widget.images)).append('\n');
            }
        }
        for (; mToastsPrinted < toasts.size(); mToastsPrinted++) {
            out.append("  toast \"").append(toasts.get(mToastsPrinted)).append("\"\n");
        }
        return out.toString();
    }

    private String images(Map<Integer, int[]> images) {
        StringBuilder out = new StringBuilder();
        Set<Integer> shown = new LinkedHashSet<>();
        for (int[] ids : images.values()) {
            for (int id : ids) {
                if (!shown.add(id)) {
                    continue;
                }
                int[] size = mImageSizes.get(id);
                out.append(" image ").append(Integer.toHexString(id)).append(size == null || !imageData.containsKey(id)
                        ? " (not fetched)" : " " + size[0] + "x" + size[1]);
            }
        }
        return out.toString();
    }
}
