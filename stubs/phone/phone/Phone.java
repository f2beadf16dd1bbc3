/*
 * Stand-in for the phone that the app runs on, under Robolectric (started by stubs/run). It
 * registers the media library (MediaLibrary) filled from a library file, gives MediaPlayer each
 * song's duration and a phone's error state for a call in the wrong state, launches the
 * manifest's launcher activity, creates each service that the app starts and hands it its
 * intents, keeps the activities that the app starts on a back stack,
 * delivers broadcasts, has a store and a browser to open what the app does not handle, and
 * places one home-screen widget. run() takes one command (see the README) and returns what it
 * prints; the test method run() reads the commands of stubs/run.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.selvivik.damusicplayer.AppWidget;
import com.selvivik.damusicplayer.MediaControllerReceiver;
import com.selvivik.damusicplayer.PlaybackService;
import com.selvivik.damusicplayer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	public static final String STORE = "com.android.vending";
	public static final String BROWSER = "com.android.browser";

	/** A command that names something the phone does not show or know. */
	public static class NoSuch extends RuntimeException {
		NoSuch(String what) {
			super(what);
		}
	}

	private Application app;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final Set<Thread> phoneThreads = new HashSet<Thread>();
	private final StringBuilder out = new StringBuilder();
	private int startId;
	private int widgetId;
	/** An exception that ended one of the app's threads: the app stops, as on a phone. */
	private volatile Throwable crash;

	/** stubs/run: java phone.Phone LIBRARY [SCRIPT] */
	public static void main(String[] args) {
		System.setProperty("phone.library", args[0]);
		if (args.length > 1) System.setProperty("phone.script", args[1]);
		Result result = new JUnitCore().run(Request.method(Phone.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.out.println("app stopped: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Phone phone = start(new File(System.getProperty("phone.library")));
		String script = System.getProperty("phone.script");
		BufferedReader in = new BufferedReader(script == null ? new InputStreamReader(System.in) : new FileReader(script));
		System.out.print(phone.run("screen"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			try {
				System.out.print(phone.run(line));
			} catch (NoSuch e) {
				System.out.println("no such " + e.getMessage());
			}
		}
	}

	/** Boots the phone with the library and launches the app, then places the widget. */
	public static Phone start(File library) throws Exception {
		Phone phone = new Phone();
		phone.boot(library);
		return phone;
	}

	private void boot(File library) throws Exception {
		phoneThreads.addAll(Thread.getAllStackTraces().keySet());
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
		app = RuntimeEnvironment.getApplication();
		// A new process: the app's static state starts empty.
		for (String name : new String[] { "sInstance", "sMusicMachine" }) {
			Field field = PlaybackService.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		Field activities = PlaybackService.class.getDeclaredField("sActivities");
		activities.setAccessible(true);
		((List<?>) activities.get(null)).clear();

		MediaLibrary media = Robolectric.buildContentProvider(MediaLibrary.class).create("media").get();
		for (Map.Entry<String, Integer> song : media.load(library).entrySet()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getKey()),
					new ShadowMediaPlayer.MediaInfo(song.getValue(), 0));
		}
		// A call in the wrong state puts the player into its error state, as on a phone.
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
		// AsyncTasks run at once on the calling thread, unlike Android, where doInBackground runs
		// on a background thread and its result reaches the main thread later.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		install(STORE, "market");
		install(BROWSER, "http");
		shadowOf(app).checkActivities(true);
		push(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.app_widget);
		settle();
	}

	private void install(String pkg, String scheme) {
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs one command and returns what it printed. */
	public String run(String line) throws Exception {
		String[] w = line.trim().split("\\s+", 3);
		String cmd = w[0];
		String arg = w.length > 1 ? w[1] : null;
		Activity top = top();
		if (top == null && (cmd.equals("tab") || cmd.equals("menu") || cmd.equals("back"))) throw new NoSuch("screen: the app is closed");
		if (cmd.equals("screen")) {
			screen();
		} else if (cmd.equals("tab")) {
			top.getActionBar().getTabAt(Integer.parseInt(arg)).select();
		} else if (cmd.equals("row")) {
			AdapterView<?> list = (AdapterView<?>) find(null, -1, AdapterView.class);
			int position = Integer.parseInt(arg);
			list.performItemClick(rowView(list, position), position, list.getAdapter().getItemId(position));
		} else if (cmd.equals("tap")) {
			find(arg, w.length > 2 ? Integer.parseInt(w[2]) : -1, View.class).performClick();
		} else if (cmd.equals("menu")) {
			menu(arg);
		} else if (cmd.equals("popup")) {
			PopupMenu popup = popup();
			if (popup == null) throw new NoSuch("popup menu");
			popup.dismiss();
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id(arg)));
		} else if (cmd.equals("type")) {
			((TextView) find(arg, -1, TextView.class)).setText(w.length > 2 ? w[2] : "");
		} else if (cmd.equals("seek")) {
			drag((SeekBar) find(arg, -1, SeekBar.class), Integer.parseInt(w[2]));
		} else if (cmd.equals("spin")) {
			Spinner spinner = (Spinner) find(arg, -1, Spinner.class);
			int entry = Integer.parseInt(w[2]);
			if (entry < 0 || entry >= spinner.getCount()) throw new NoSuch("entry " + entry + " of " + arg);
			spinner.setSelection(entry);
		} else if (cmd.equals("back")) {
			Dialog dialog = dialog();
			if (dialog != null) dialog.cancel();
			else top.onBackPressed();
		} else if (cmd.equals("wait")) {
			for (long left = Long.parseLong(arg); left > 0; left -= 500) {
				shadowOf(Looper.getMainLooper()).idleFor(Math.min(left, 500), TimeUnit.MILLISECONDS);
				settle();
			}
		} else if (cmd.equals("notify")) {
			Notification notification = notification();
			if (notification == null) throw new NoSuch("notification");
			if (arg == null) {
				notification.contentIntent.send();
				return settled();
			}
			tapIn(notification.bigContentView.apply(app, null), arg);
		} else if (cmd.equals("widget")) {
			tapIn(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId), arg);
		} else if (cmd.equals("key")) {
			int code = arg.equals("play") ? KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
					: arg.equals("next") ? KeyEvent.KEYCODE_MEDIA_NEXT : KeyEvent.KEYCODE_MEDIA_PREVIOUS;
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				intent.setComponent(new ComponentName(app, MediaControllerReceiver.class));
				intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
				app.sendBroadcast(intent);
			}
		} else if (cmd.equals("call")) {
			Intent intent;
			if (arg.equals("ringing")) {
				intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
			} else {
				intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
				// An outgoing call always carries the number 555, whereas a real broadcast carries
				// the number that was dialed.
				intent.putExtra(Intent.EXTRA_PHONE_NUMBER, "555");
			}
			app.sendBroadcast(intent);
		} else if (cmd.equals("focus")) {
			AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
			// The change goes straight to the last registered listener, not through the audio
			// system. Any word other than gain sends a full AUDIOFOCUS_LOSS, so the transient and
			// duck losses that Android can send never occur.
			shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(
					arg.equals("gain") ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_LOSS);
		} else if (cmd.equals("restart")) {
			restart();
		} else {
			throw new NoSuch("command: " + line);
		}
		return settled();
	}

	/** Taps view NAME of a remote view (the notification's or the widget's). */
	private void tapIn(View remote, String name) {
		View view = remote.findViewById(id(name));
		if (view == null) throw new NoSuch(name);
		view.performClick();
	}

	private String settled() throws Exception {
		settle();
		String printed = out.toString();
		out.setLength(0);
		return printed;
	}

	/** The system stops the playback service, with its player, and starts it again (START_STICKY). */
	private void restart() throws Exception {
		String name = PlaybackService.class.getName();
		if (PlaybackService.getMusicMachineInstance() != null) PlaybackService.getMusicMachineInstance().stop();
		// Unlike Android, which restarts a killed sticky service only later, this recreates the
		// service at once. The null intent matches what a sticky restart delivers.
		services.remove(name).destroy();
		ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
		services.put(name, service);
		service.withIntent(null).startCommand(0, ++startId);
	}

	/** Runs everything due now: the main looper, the app's threads, started services and activities. */
	public void settle() throws Exception {
		// Unlike a phone, where the app's threads and main loop run on their own, nothing happens
		// here until settle runs. Each round joins every app thread named Thread-… for up to five
		// seconds. After 200 busy rounds it returns, possibly with work still pending.
		for (int round = 0; round < 200; round++) {
			boolean busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!phoneThreads.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive()) {
					thread.join(5000);
					busy = true;
				}
			}
			if (crash != null) throw new RuntimeException("the app stopped", crash);
			shadowOf(Looper.getMainLooper()).idle();
			busy |= startServices();
			busy |= startActivities();
			busy |= popFinished();
			if (!busy) return;
		}
	}

	private boolean startServices() throws Exception {
		boolean any = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			any = true;
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		return any;
	}

	private boolean startActivities() throws Exception {
		boolean any = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			any = true;
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			// Activities of other packages, such as the store and the browser installed at boot,
			// are never launched. The phone only prints which package would open the intent's
			// data.
			if (info != null && !info.activityInfo.packageName.equals(app.getPackageName())) {
				out.append("opened in another app (").append(info.activityInfo.packageName).append("): ")
						.append(intent.getData()).append('\n');
			} else {
				push(intent);
			}
		}
		return any;
	}

	private void push(Intent intent) throws Exception {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	private boolean popFinished() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				ActivityController<? extends Activity> gone = stack.remove(i);
				if (wasTop) gone.pause().stop();
				gone.destroy();
				if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
				any = true;
			}
		}
		return any;
	}

	private int id(String name) {
		if (name.equals("home")) return android.R.id.home;
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) throw new NoSuch(name);
		return id;
	}

	private static String idName(View view) {
		try {
			return (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The open dialog of the top screen, else null. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) return null;
		Context owner = dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
		return owner == top() ? dialog : null;
	}

	private PopupMenu popup() {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		return popup != null && shadowOf(popup).isShowing() ? popup : null;
	}

	/**
	 * The shown view of this type and id name (any id when null) in the open dialog, else on the
	 * screen; with a row, the one inside that row of the shown list.
	 */
	private View find(String name, int row, Class<? extends View> type) throws Exception {
		Dialog dialog = dialog();
		if (dialog == null && top() == null) throw new NoSuch("screen");
		View root = (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
		if (row >= 0) {
			AdapterView<?> list = (AdapterView<?>) search(root, null, AdapterView.class);
			root = rowView(list, row);
		}
		View found = search(root, name, type);
		if (found == null) throw new NoSuch(name == null ? type.getSimpleName() : name);
		return found;
	}

	private View search(View view, String name, Class<? extends View> type) {
		if (!shown(view)) return null;
		if (type.isInstance(view) && !(view instanceof Spinner && type == AdapterView.class)
				&& (name == null || name.equals(idName(view)))) return view;
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = search(((ViewGroup) view).getChildAt(i), name, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Shown on the screen: visible, and for a pager's pages only the current one. */
	private static boolean shown(View view) {
		if (view.getVisibility() != View.VISIBLE) return false;
		if (view.getParent() instanceof ViewPager) {
			ViewPager pager = (ViewPager) view.getParent();
			return view.getLeft() - pager.getPaddingLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
		}
		return true;
	}

	/** The row's view as the list shows it, scrolling the list to it when needed. */
	private View rowView(AdapterView<?> list, int position) throws Exception {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			settle();
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) throw new NoSuch("row " + position);
		return row;
	}

	/** The options menu as the activity builds it, with the item chosen. */
	private void menu(String name) {
		Activity top = top();
		MenuItem item;
		if (name.equals("home")) {
			// The home item is a bare menu item that carries only the home id, not the item the
			// action bar builds.
			item = new org.robolectric.fakes.RoboMenuItem(android.R.id.home);
		} else {
			item = optionsMenu(top).findItem(id(name));
			if (item == null || !item.isVisible()) throw new NoSuch("menu item " + name);
		}
		top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	private static Menu optionsMenu(Activity activity) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	private void drag(SeekBar bar, int progress) {
		boolean upright = bar.getHeight() > bar.getWidth();
		float share = bar.getMax() == 0 ? 0 : (float) progress / bar.getMax();
		float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float y = bar.getHeight() / 2f;
		if (upright) {
			x = bar.getWidth() / 2f;
			y = (1 - share) * bar.getHeight();
		}
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			bar.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Only the first posted notification is seen, though the platform keeps all of them.
		return all.isEmpty() ? null : all.get(0);
	}

	/* screen */

	private void screen() {
		Activity top = top();
		if (top == null) {
			out.append("home screen\n");
		} else {
			out.append(top.getClass().getSimpleName()).append(" | ").append(top.getActionBar().getTitle());
			if (top.getActionBar().getTabCount() > 0) {
				out.append(" | tabs:");
				for (int i = 0; i < top.getActionBar().getTabCount(); i++) {
					CharSequence text = top.getActionBar().getTabAt(i).getText();
					out.append(' ').append(i == top.getActionBar().getSelectedNavigationIndex() ? "[" + text + "]" : text);
				}
			}
			out.append('\n');
			Menu menu = optionsMenu(top);
			if (menu.size() > 0) out.append("  menu: ").append(menuText(menu)).append('\n');
			describe(top.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			out.append("  dialog:\n");
			describe(dialog.getWindow().getDecorView(), "    ");
		}
		PopupMenu popup = popup();
		if (popup != null) out.append("  popup: ").append(menuText(popup.getMenu())).append('\n');
		if (ShadowToast.getLatestToast() != null) out.append("  last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		Notification notification = notification();
		if (notification != null) {
			out.append("  notification:");
			texts(notification.bigContentView.apply(app, null), out);
			out.append('\n');
		}
		out.append("  widget:");
		texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId), out);
		out.append('\n');
	}

	private static String menuText(Menu menu) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (!item.isVisible()) continue;
			if (text.length() > 0) text.append(", ");
			text.append(idName(item)).append(item.isCheckable() ? (item.isChecked() ? " [x]" : " [ ]") : "");
		}
		return text.toString();
	}

	private static String idName(MenuItem item) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(item.getItemId());
	}

	private void describe(View view, String indent) {
		if (!shown(view)) return;
		String id = idName(view);
		String label = (id == null ? view.getClass().getSimpleName() : id) + ": ";
		if (view instanceof Spinner) {
			out.append(indent).append(label).append(((Spinner) view).getSelectedItem()).append('\n');
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			out.append(indent).append(label).append(count).append(" rows\n");
			for (int i = 0; i < count; i++) {
				StringBuilder row = new StringBuilder();
				boolean onScreen = i >= list.getFirstVisiblePosition() && i <= list.getLastVisiblePosition();
				texts(onScreen ? list.getChildAt(i - list.getFirstVisiblePosition()) : adapter.getView(i, null, list), row);
				out.append(indent).append("  ").append(i).append(':').append(row).append('\n');
			}
		} else if (view instanceof SeekBar) {
			out.append(indent).append(label).append(((SeekBar) view).getProgress()).append('/').append(((SeekBar) view).getMax()).append('\n');
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0 || view instanceof android.widget.EditText) out.append(indent).append(label).append(view instanceof Button ? "[" + text + "]" : text).append('\n');
		} else if (view instanceof ImageView) {
			out.append(indent).append(label).append(image((ImageView) view)).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	/** The texts and images of a row or remote view, on one line. */
	private static void texts(View view, StringBuilder line) {
		if (!shown(view)) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(' ').append(((TextView) view).getText()).append(" |");
		} else if (view instanceof ImageView) {
			line.append(' ').append(image((ImageView) view)).append(" |");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), line);
			}
		}
	}

	/** An image by its resource name, or "bitmap WxH" for a decoded picture. */
	private static String image(ImageView view) {
		Drawable drawable = view.getDrawable();
		if (drawable == null) return "(none)";
		int res = shadowOf(drawable).getCreatedFromResId();
		if (res > 0) return view.getResources().getResourceEntryName(res);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			return "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
		}
		return drawable.getClass().getSimpleName();
	}
}
