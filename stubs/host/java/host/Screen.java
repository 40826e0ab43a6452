// Stand-in for the phone's screen and touch (part of the phone stand-in): reads what the top
// activity, the windows it adds (a media controller) and its dialogs show, as plain lines, finds
// views by id name, text or content description and acts on them as a finger would.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.VideoView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Renders the top activity, the sub-windows it added, its showing dialogs, the posted
 * notifications and the latest toast as indented text lines, and acts on views found by id name,
 * text or content description. Lookups go through roots() topmost first and stop at the first root
 * with any match, so a match in a dialog hides equal matches beneath it. Every action ends with
 * phone.settle() and returns a line for the console. Unlike a device, which hit-tests a finger's
 * coordinates, most actions call performClick, performItemClick, setValue or scrollBy on the found
 * view directly; only the app's touch-handling view, seek bars and pagers get synthetic
 * MotionEvents.
 */
public class Screen {

    /**
     * A root with no size yet is measured and laid out at this size, and shot() centres roots in
     * it; no status or navigation bar is taken off, as a device's would be.
     */
    public static final int WIDTH = 1080, HEIGHT = 1920;
    /** Ids of the window's and toolbar's own frames, not worth a line. */
    private static final List<String> NOISE = Arrays.asList("action_bar_root", "content", "decor_content_parent",
            "parentPanel", "topPanel", "title_template", "titleDividerNoCustom", "contentPanel", "buttonPanel");

    private final Phone phone;

    public Screen(Phone phone) {
        this.phone = phone;
    }

    /** The dialogs on screen, topmost last. */
    public List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !showing.contains(dialog)) showing.add(dialog);
        }
        return showing;
    }

    /**
     * The windows the top activity added over its own through the WindowManager (sub-windows such
     * as a media controller's), topmost last.
     */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        if (phone.top() == null) return windows;
        Object global = WindowManagerGlobal.getInstance();
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(global, "mParams");
        for (int i = 0; i < views.size(); i++) {
            int type = params.get(i).type;
            if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                    && params.get(i).token == phone.top().getWindow().getDecorView().getWindowToken()) {
                windows.add(views.get(i));
            }
        }
        return windows;
    }

    /** The roots that take touches, topmost first: the showing dialogs, the activity's windows, then the activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            roots.add(windows.get(i));
        }
        if (phone.top() != null) {
            roots.add(phone.top().getWindow().getDecorView());
        }
        return roots;
    }

    /** Everything the screen shows, one line a view. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        Activity top = phone.top();
        if (top == null) {
            lines.add("activity: (none, the app is closed)");
        } else {
            String page = "";
            try {
                page = " page=" + top.getClass().getMethod("getPageName").invoke(top);
            } catch (ReflectiveOperationException e) {
                page = "";
            }
            lines.add("activity: " + top.getClass().getSimpleName() + page);
            layout(top.getWindow().getDecorView());
            walk(top.getWindow().getDecorView(), "  ", lines);
            View toolbar = find(top.getWindow().getDecorView(), Toolbar.class);
            Menu menu = toolbar == null ? null : ((Toolbar) toolbar).getMenu();
            if (menu != null && menu.size() > 0) {
                StringBuilder items = new StringBuilder("menu:");
                menuItems(menu, items);
                lines.add(items.toString());
            }
        }
        for (View window : windows()) {
            lines.add("window:");
            layout(window);
            walk(window, "  ", lines);
        }
        for (Dialog dialog : dialogs()) {
            lines.add("dialog:");
            layout(dialog.getWindow().getDecorView());
            walk(dialog.getWindow().getDecorView(), "  ", lines);
        }
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            lines.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            lines.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return lines;
    }

    /** The first shown view with that id name (NAME or NAME@K for the K-th, from 0) or text. */
    public View find(String key) {
        String name = key;
        int wanted = 0;
        if (key.matches(".+@\\d+")) {
            name = key.substring(0, key.lastIndexOf('@'));
            wanted = Integer.parseInt(key.substring(key.lastIndexOf('@') + 1));
        }
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            layout(root);
            collect(root, name, found);
            if (!found.isEmpty()) break;
        }
        return found.size() > wanted ? found.get(wanted) : null;
    }

    /**
     * A touch: goes to the view, or to its nearest ancestor that takes clicks; an app's view that
     * takes touches but no clicks (the video) gets the finger's down and up. Returns what
     * happened, for the console.
     */
    public String tap(String key) {
        View view = find(key);
        if (view == null) return "not found: " + key;
        View target = view;
        while (target != null && !target.isClickable() && !(target instanceof Checkable)) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null && takesTouches(view)) {
            drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            phone.settle();
            return "touched " + label(view);
        }
        if (target == null) return "not clickable: " + key;
        if (!target.isEnabled()) return "disabled: " + key;
        // performClick runs the click listener but dispatches no MotionEvents, so unlike a
        // device's tap, touch listeners and pressed states on the view never see this tap.
        target.performClick();
        phone.settle();
        return "tapped " + label(target);
    }

    public String type(String key, String text) {
        View view = find(key);
        if (!(view instanceof EditText)) return "no text field: " + key;
        view.requestFocus();
        if (phone.top() != null && view.getRootView() == phone.top().getWindow().getDecorView()) {
            // the field being typed into is the screen's focus, as getCurrentFocus() tells the app
            shadowOf(phone.top()).setCurrentFocus(view);
        }
        ((EditText) view).setText(text);
        phone.settle();
        return "typed into " + label(view);
    }

    /**
     * A tap on row N of a list or grid, value N of a number picker, a drag of a seek bar's thumb to
     * N, or a tap on the N-th child of another container.
     */
    public String item(String key, int position) {
        View view = find(key);
        // NumberPicker.setValue does not notify the value-change listener, so unlike a device,
        // where scrolling the picker does, the app's OnValueChangeListener is not called here.
        if (view instanceof NumberPicker) {
            ((NumberPicker) view).setValue(position);
        } else if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            float range = bar.getMax() - bar.getMin();
            float from = bar.getPaddingLeft() + width * (bar.getProgress() - bar.getMin()) / range;
            float to = bar.getPaddingLeft() + width * (position - bar.getMin()) / range;
            drag(bar, from, bar.getHeight() / 2f, to, bar.getHeight() / 2f, 10);
            int at = bar.getProgress();
            phone.settle();
            return "dragged " + key + " to " + at;
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            if (position >= list.getCount()) return "no item " + position + " in " + key;
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (view instanceof ViewGroup && position < ((ViewGroup) view).getChildCount()) {
            View child = ((ViewGroup) view).getChildAt(position);
            View clickable = firstClickable(child);
            if (clickable == null) return "not clickable: item " + position + " of " + key;
            clickable.performClick();
        } else {
            return "not found: item " + position + " of " + key;
        }
        phone.settle();
        return "tapped item " + position + " of " + key;
    }

    /**
     * A swipe: a pager gets the finger's down, moves and up across DX, DY pixels; a scroll view is
     * scrolled by DX, DY pixels.
     */
    public String scroll(String key, int dx, int dy) {
        View view = find(key);
        if (view == null) return "not found: " + key;
        if (view instanceof ViewPager) {
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            drag(view, x + dx / 2f, y + dy / 2f, x - dx / 2f, y - dy / 2f, 10);
            phone.settle();
            return "swiped " + label(view) + " to page " + ((ViewPager) view).getCurrentItem();
        }
        view.scrollBy(dx, dy);
        phone.settle();
        return "scrolled " + label(view) + " to " + view.getScrollX() + "," + view.getScrollY();
    }

    public String menu(String key) {
        Activity top = phone.top();
        int id = id(key);
        if (top == null || id == 0) return "no menu item " + key;
        boolean handled = shadowOf(top).clickMenuItem(id);
        phone.settle();
        return (handled ? "chose menu " : "menu not handled: ") + key;
    }

    public String nav(String key) {
        View view = phone.top() == null ? null : find(phone.top().getWindow().getDecorView(), BottomNavigationView.class);
        int id = id(key);
        if (!(view instanceof BottomNavigationView) || id == 0) return "no navigation item " + key;
        BottomNavigationView nav = (BottomNavigationView) view;
        MenuItem item = nav.getMenu().findItem(id);
        if (item == null || !item.isVisible()) return "no navigation item " + key;
        nav.setSelectedItemId(id);
        phone.settle();
        return "navigated " + key;
    }

    /**
     * A tap on a link in the shown web page: the engine asks the page's client first, as a
     * device's does, and loads the link itself unless the client took it.
     */
    public String link(String url) {
        View view = phone.top() == null ? null : find(phone.top().getWindow().getDecorView(), WebView.class);
        if (!(view instanceof WebView)) return "no web page";
        WebView webView = (WebView) view;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
        phone.settle();
        return "followed " + url;
    }

    public String dialogButton(String text) {
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(dialogs.get(i).getWindow().getDecorView(), text, found);
            for (View view : found) {
                if (view.isClickable()) {
                    view.performClick();
                    phone.settle();
                    return "tapped " + text;
                }
            }
        }
        return "no dialog button " + text;
    }

    /** Back: closes the topmost dialog, or is the phone's back key for the activity. */
    public void back() {
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) {
            // Only onBackPressed runs; on a device the back key passes through the dialog's
            // dispatchKeyEvent first, so an OnKeyListener set on the dialog would see it there but
            // never here.
            dialogs.get(dialogs.size() - 1).onBackPressed();
            phone.settle();
        } else {
            phone.back();
        }
    }

    /** Draws the activity and its dialogs into a PNG. */
    public String shot(String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        List<View> roots = roots();
        List<View> windows = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            layout(root);
            canvas.save();
            if (windows.contains(root)) { // placed by its top left corner
                canvas.translate(((WindowManager.LayoutParams) root.getLayoutParams()).x, ((WindowManager.LayoutParams) root.getLayoutParams()).y);
            } else {
                // Dialog windows are drawn centred with no dimming behind them, while on a device
                // a dialog window normally dims what lies under it.
                canvas.translate((WIDTH - root.getWidth()) / 2f, (HEIGHT - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "wrote " + file;
    }

    ///////////////////////////////////////

    private static void layout(View root) {
        int w = root.getWidth() > 0 ? root.getWidth() : WIDTH;
        int h = root.getHeight() > 0 ? root.getHeight() : HEIGHT;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    private void walk(View view, String indent, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) return;
        // a view collapsed to no height (e.g. the pending-downloads bar) shows nothing
        if (view.getLayoutParams() != null && view.getLayoutParams().height == 0 && view.getHeight() == 0) return;
        if (view instanceof BottomNavigationItemView) {
            MenuItem item = ((BottomNavigationItemView) view).getItemData();
            lines.add(indent + name(view) + " nav \"" + item.getTitle() + "\"" + (item.isChecked() ? " selected" : ""));
            return;
        }
        String line = NOISE.contains(name(view)) ? null : line(view);
        if (line != null) lines.add(indent + line);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                texts(list.getChildAt(i), texts);
                lines.add(indent + "  [" + (list.getFirstVisiblePosition() + i) + "] " + String.join(" | ", texts));
            }
            if (list.getCount() > list.getChildCount()) {
                lines.add(indent + "  (" + list.getCount() + " items)");
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), indent, lines);
            }
        }
    }

    /** A view worth a line: one with an id or a text. */
    private String line(View view) {
        String name = name(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        boolean hasText = text != null && text.length() > 0;
        CharSequence spoken = view.getContentDescription();
        if (name == null && !hasText && (spoken == null || spoken.length() == 0)) return null;
        StringBuilder b = new StringBuilder();
        b.append(name != null ? name : "-").append(' ').append(view.getClass().getSimpleName());
        if (hasText) b.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
        else if (name == null) b.append(" desc=\"").append(spoken).append('"'); // what a device reads out for it
        if (view instanceof EditText) {
            CharSequence hint = ((EditText) view).getHint();
            CharSequence error = ((EditText) view).getError();
            if (!hasText && hint != null) b.append(" hint=\"").append(hint).append('"');
            if (error != null) b.append(" error=\"").append(error).append('"');
        }
        if (view instanceof CompoundButton) b.append(((CompoundButton) view).isChecked() ? " checked" : " unchecked");
        if (view instanceof SeekBar) b.append(" progress=").append(((SeekBar) view).getProgress()).append('/').append(((SeekBar) view).getMax());
        else if (view instanceof ProgressBar) b.append(" (busy)");
        if (view instanceof ImageView) b.append(((ImageView) view).getDrawable() != null ? " (image)" : " (empty)");
        if (view instanceof WebView) b.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        if (view instanceof VideoView) b.append(" position=").append(((VideoView) view).getCurrentPosition()).append(((VideoView) view).isPlaying() ? " playing" : "");
        if (!view.isEnabled()) b.append(" disabled");
        return b.toString();
    }

    private void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof CompoundButton && ((TextView) view).getText().length() == 0) {
            texts.add(((CompoundButton) view).isChecked() ? "(on)" : "(off)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void collect(View view, String key, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (key.equals(name(view)) || (view.getContentDescription() != null && key.equals(view.getContentDescription().toString()))
                || (view instanceof TextView && key.equals(((TextView) view).getText().toString()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), key, found);
            }
        }
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger on the view: down at the first point, MOVES steps 16 ms apart to the second, up there. */
    private static void drag(View view, float x0, float y0, float x1, float y1, int moves) {
        long down = SystemClock.uptimeMillis();
        // The events carry times 16 ms apart, but SystemClock is not advanced while they are sent,
        // unlike a real drag, where the clock moves on between events.
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = moves == 0 ? 1 : Math.min(1f, i / (float) moves);
            MotionEvent event = MotionEvent.obtain(down, down + 16L * i, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The app's own view class handles touches itself. */
    private boolean takesTouches(View view) {
        try {
            return view.getClass().getMethod("onTouchEvent", MotionEvent.class).getDeclaringClass().getName().startsWith(phone.app.getPackageName());
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static View firstClickable(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.isClickable()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void menuItems(Menu menu, StringBuilder out) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            out.append(' ').append(name(item.getItemId())).append("=\"").append(item.getTitle()).append('"');
            if (item.hasSubMenu()) {
                out.append(" {");
                menuItems(item.getSubMenu(), out);
                out.append(" }");
            }
        }
    }

    private String label(View view) {
        String name = name(view);
        if (name != null) return name;
        if (view instanceof TextView) return "\"" + ((TextView) view).getText() + "\"";
        return view.getContentDescription() != null ? "\"" + view.getContentDescription() + "\"" : view.getClass().getSimpleName();
    }

    private String name(View view) {
        return view.getId() == View.NO_ID ? null : name(view.getId());
    }

    private String name(int id) {
        try {
            return phone.app.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private int id(String name) {
        return phone.app.getResources().getIdentifier(name, "id", phone.app.getPackageName());
    }
}
