/*
 * Walks the app screen by screen: run takes the launcher intent, launch builds and resumes that
 * activity, show prints and photographs it, the few known screens are acted on, and
 * waitForNextScreen polls for the next started intent. The shot counter and the last dialog and
 * toast are shared by show and printMessages, so picture names stay in order and each dialog or
 * toast prints once. idle advances the main looper in 50 ms slices with short real sleeps, and
 * every wait here is built from it.
 */
package com.zenmeza.cn.server;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmeza.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (./start.sh PHONE PASSWORD; not one of the tests): starts the server
 * replacement and runs the app under Robolectric from its launcher, printing the visible texts of
 * each screen it shows and saving a PNG of each under target/screens. On the login screen it
 * logs in with -Dstart.user / -Dstart.password; in MainActivity it shows each tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * The screens folder sits next to server-files in the folder that holds the trust store, so
	 * pictures land in the same build folder as the server's files.
	 */
	private final File screens = new File(TestServer.files().getParentFile(), "screens");
	/**
	 * Numbers the pictures; show increments it before formatting, so the first picture is 01.
	 */
	private int shot;
	private Dialog lastDialog;
	private CharSequence lastToast;

	@Test
	public void run() throws Exception {
		TestServer.start();
		screens.mkdirs();
		// Empties the folder of an earlier run's pictures so numbered names from two runs never
		// mix.
		for (File old : screens.listFiles()) {
			old.delete();
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The cap of 20 stops screens that keep launching one another; next becomes null when a
		// screen starts nothing within the wait.
		for (int step = 0; next != null && step < 20; step++) {
			Activity a = launch(next);
			// For a tab host the note is the class of its current embedded activity, so the
			// picture name tells the tabs apart.
			show(a, a instanceof ActivityGroup
					? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() : "");
			String name = a.getClass().getSimpleName();
			if (name.equals("MainActivity")) {
				RadioGroup tabs = (RadioGroup) a.findViewById(R.id.main_tab_bar);
				for (int i = 0; i < tabs.getChildCount(); i++) {
					// Skips hidden tabs and the tab already checked, which the show before this
					// loop has already captured.
					if (tabs.getChildAt(i).getVisibility() != View.VISIBLE || ((RadioButton) tabs.getChildAt(i)).isChecked()) {
						continue;
					}
					((RadioButton) tabs.getChildAt(i)).performClick();
					idle(1000);
					show(a, ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
				}
				// MainActivity ends the walk without waiting for another screen.
				return;
			} else if (name.equals("GuideActivity")) {
				ViewPager pager = (ViewPager) a.findViewById(R.id.guidePages_id);
				// Jumps to the last page without smooth scrolling, so the picture shows that page
				// at once.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				idle(500);
				show(a, "last page");
				a.findViewById(R.id.viewpager_button).performClick();
			} else if (name.equals("LoginActivity")) {
				((EditText) a.findViewById(R.id.login_ed_name)).setText(System.getProperty("start.user", ""));
				((EditText) a.findViewById(R.id.login_ed_passwd)).setText(System.getProperty("start.password", ""));
				System.out.println("  > log in as " + System.getProperty("start.user", ""));
				a.findViewById(R.id.login_btn).performClick();
			}
			// Polls for up to 30 s; a null result ends the loop on its next check.
			next = waitForNextScreen(a, 30000);
		}
		System.out.println("== no further screen");
	}

	@SuppressWarnings("unchecked")
	private Activity launch(Intent intent) throws Exception {
		// A null component in the intent would throw here, so only explicit intents can be
		// launched.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so the window exists before
		// show draws it.
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		idle(500);
		return a;
	}

	/** Runs the app (main looper, clock, background tasks) until it starts another screen. */
	private Intent waitForNextScreen(Activity a, long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Checks every 100 ms; with millis 30000 that is up to 300 polls before the screen is
		// recorded as staying.
		for (long t = 0; t < millis; t += 100) {
			idle(100);
			// Starts made through the activity are taken first, then those made through the
			// application context, since either can open the next screen.
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next != null) {
				return next;
			}
			printMessages();
		}
		show(a, "stays");
		return null;
	}

	private void idle(long millis) throws Exception {
		// Each slice advances the looper clock 50 ms and then sleeps 20 ms of real time so
		// background threads can post back; 1000 ms is 20 slices.
		for (long t = 0; t < millis; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	private void printMessages() {
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		// The latest toast stays reported until another appears, so comparing with the last
		// printed text keeps it from printing on every poll.
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("  toast: " + toast);
			lastToast = toast;
		}
		Dialog d = ShadowDialog.getLatestDialog();
		// Identity with lastDialog prints each dialog once; a dismissed dialog is skipped.
		if (d != null && d != lastDialog && d.isShowing()) {
			lastDialog = d;
			List<String> texts = new ArrayList<String>();
			texts(d.getWindow().getDecorView(), texts);
			System.out.println("  dialog: " + texts);
		}
	}

	/** Prints the screen's visible texts and saves its picture. */
	private void show(Activity a, String note) throws Exception {
		printMessages();
		View decor = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		texts(decor, texts);
		// Shot 3 of LoginActivity with no note gives 03-LoginActivity; with the note stays it
		// gives 03-LoginActivity-stays.
		String name = String.format("%02d-%s%s", ++shot, a.getClass().getSimpleName(), note.isEmpty() ? "" : "-" + note);
		System.out.println("== " + a.getClass().getSimpleName() + (note.isEmpty() ? "" : " (" + note + ")") + ": " + texts);
		// A decor not yet laid out reports 0, and a zero-sized bitmap cannot be created, so 480 by
		// 800 is used instead.
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// White is painted first so areas the views leave transparent are not saved as transparent
		// pixels.
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		// Every character other than letters, digits, dot, underscore and dash becomes an
		// underscore, so the note last page gives last_page.
		File png = new File(screens, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + png);
	}

	private static void texts(View v, List<String> out) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// An empty input reports its hint in brackets instead, so a blank field with the hint
			// Name gives [Name].
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
				t = "[" + ((EditText) v).getHint() + "]";
			}
			if (t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
