/*
 * Robolectric tests that drive the game screen through its real views and check the puzzle view's
 * fields, the sounds played and the options dialog. Each test builds the activity with its
 * AsyncTask work held on a paused executor, so load() must run before the dots exist. Taps are
 * sent at dot positions read from the view's dots_x and dots_y arrays. Timed effects are reached
 * by advancing the paused main looper's clock with wait(). The executor, controller, activity and
 * view fields are shared by the helpers, and openGameScreen() can be called again to simulate a
 * restart.
 */
package com.talvovex.KidConnectsAnimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.talvovex.common.MyDialog;
import com.talvovex.common.SoundManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.talvovex")
public class GameActivityTest {
	/**
	 * Holds every queued background task until runAll(), so a test can see the screen while
	 * loading is still pending.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private KidsConnectPS ps;

	@Before
	public void openGameScreen() {
		// Must come before the activity is built, so any AsyncTask the activity starts during
		// setup is queued here instead of running at once.
		ShadowPausedAsyncTask.overrideExecutor(background);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		ps = (KidsConnectPS) game.findViewById(R.id.game_ps);
	}

	/**
	 * Runs the queued background work, then idles the main looper so the results posted back to
	 * the main thread are handled, such as dismissing the loading dialog.
	 */
	private void load() {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the paused main looper's clock forward by millis and runs every delayed post that
	 * falls due in that time.
	 */
	private void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The pool is read from SoundManager's private static field, so this is whichever pool the
	 * latest initSounds created; its shadow records which raw resources were played.
	 */
	private ShadowSoundPool sounds() {
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "soundPool"));
	}

	/**
	 * MotionEvent coordinates are window coordinates, so the view's offset in the window is added
	 * to x and y, which are given in the view's own coordinates.
	 */
	private void touch(int action, float x, float y) {
		int[] at = new int[2];
		ps.getLocationInWindow(at);
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
	}

	private void tap(int dot) {
		touch(MotionEvent.ACTION_DOWN, ps.dots_x[dot], ps.dots_y[dot]);
		touch(MotionEvent.ACTION_UP, ps.dots_x[dot], ps.dots_y[dot]);
	}

	private MyDialog options() {
		game.findViewById(R.id.option_btn).performClick();
		return (MyDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks the views in the order given, so accept or cancel should come last, after the
	 * toggles.
	 */
	private void click(MyDialog options, int... ids) {
		for (int id : ids)
			options.findViewById(id).performClick();
	}

	@Test
	public void loadsSoundsBehindADialogThenShowsTheDotsOnAColouredBackground() {
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading...", ((ShadowProgressDialog) shadowOf(loading)).getMessage().toString());
		assertFalse(game.loading_done);
		load();
		assertFalse(loading.isShowing());
		assertTrue(game.loading_done);
		assertEquals(3, ps.dots_x.length);
		// Identifies which drawable resource the background was made from; the test accepts any of
		// the seven.
		int background = shadowOf(game.findViewById(R.id.layout).getBackground()).getCreatedFromResId();
		assertTrue(Arrays.asList(R.drawable.bg_blue, R.drawable.bg_green, R.drawable.bg_orange, R.drawable.bg_pink,
				R.drawable.bg_red, R.drawable.bg_violet, R.drawable.bg_yellow).contains(background));
	}

	@Test
	public void tappingDotsInOrderSelectsAndSaysThemThenTheNextBlinks() {
		load();
		tap(0);
		tap(1);
		assertEquals(1, ps.current_dot);
		assertTrue(sounds().wasResourcePlayed(R.raw.num1));
		assertTrue(sounds().wasResourcePlayed(R.raw.num2));
		// The next dot starts blinking between 900 and 1100 ms after the taps.
		wait(900);
		assertEquals(0, (int) ReflectionHelpers.getField(ps, "blink"));
		wait(200);
		assertTrue((int) ReflectionHelpers.getField(ps, "blink") > 0);
	}

	@Test
	public void tapsThatAreNotNeighboursChangeNothing() {
		load();
		// Dot 1 is rejected while nothing is selected, so the first tap has to be dot 0.
		tap(1);
		assertEquals(-1, ps.current_dot);
		tap(0);
		// Skipping from dot 0 to dot 2 is ignored, and a rejected tap plays no sound.
		tap(2);
		assertEquals(0, ps.current_dot);
		assertFalse(sounds().wasResourcePlayed(R.raw.num2));
		assertFalse(sounds().wasResourcePlayed(R.raw.num3));
	}

	@Test
	public void reachingTheLastDotPlaysTheFinishSoundAndFadesInThePicture() {
		load();
		for (int dot = 0; dot < ps.dots_x.length; dot++)
			tap(dot);
		assertFalse(sounds().wasResourcePlayed(R.raw.finish));
		// The finish sound is delayed, and within 2000 ms the picture is fully opaque while the
		// lines have faded to alpha 0.
		wait(2000);
		assertTrue(sounds().wasResourcePlayed(R.raw.finish));
		assertEquals(255, ps.imagePaint.getAlpha());
		assertEquals(0, ps.linePaint.getAlpha());
	}

	@Test
	public void nextAndPreviousWrapOverEveryPicture() {
		load();
		// Previous from the first picture wraps to the last, index 84, so there are 85 pictures;
		// the loop then walks next from 84 back round to 0 and on to 84.
		game.findViewById(R.id.pre_btn).performClick();
		assertEquals(84, ps.index);
		for (int i = 0; i < 85; i++) {
			game.findViewById(R.id.next_btn).performClick();
			assertEquals(i, ps.index);
			assertNotNull(ps.image);
			assertTrue(ps.dots_x.length >= 3);
		}
	}

	@Test
	public void thePictureInViewComesBackOnTheNextStart() {
		load();
		game.findViewById(R.id.next_btn).performClick();
		game.findViewById(R.id.next_btn).performClick();
		// The second start reads the index without load(), so it is restored when the activity is
		// created, not by the background work.
		controller.pause().stop().destroy();
		openGameScreen();
		assertEquals(2, ps.index);
	}

	@Test
	public void resetClearsTheProgress() {
		load();
		tap(0);
		tap(1);
		game.findViewById(R.id.reset_btn).performClick();
		assertEquals(-1, ps.current_dot);
	}

	@Test
	public void optionsAcceptAppliesTheSettingsAndAModeChangeStartsOver() {
		load();
		tap(0);
		MyDialog options = options();
		// Each click flips a setting that starts on; play_mode off switches the view to drawing.
		click(options, R.id.play_mode, R.id.text_mode, R.id.hint_btn, R.id.game_sound, R.id.accept_setting_btn);
		assertFalse(options.isShowing());
		assertEquals(-1, ps.current_dot);
		assertFalse(ps.play_mode);
		assertTrue(ps.isDrawing);
		assertFalse(ps.text_mode);
		assertFalse(ps.hint_mode);
		assertFalse(ps.sound_mode);
	}

	@Test
	public void cancelLeavesEverySettingAndTheProgress() {
		load();
		tap(0);
		MyDialog options = options();
		click(options, R.id.play_mode, R.id.text_mode, R.id.hint_btn, R.id.game_sound, R.id.cancel_setting_btn);
		assertFalse(options.isShowing());
		assertTrue(ps.play_mode && ps.text_mode && ps.hint_mode && ps.sound_mode);
		assertFalse(ps.isDrawing);
		assertEquals(0, ps.current_dot);
		// The reopened dialog shows the text box checked again, so it reflects the current
		// settings rather than the cancelled clicks.
		assertTrue(((CompoundButton) options().findViewById(R.id.text_mode)).isChecked());
	}

	@Test
	public void lettersSayTheLetterAndSoundOffSaysNothing() {
		load();
		click(options(), R.id.text_mode, R.id.accept_setting_btn);
		tap(0);
		assertTrue(sounds().wasResourcePlayed(R.raw.char1));
		assertFalse(sounds().wasResourcePlayed(R.raw.num1));
		click(options(), R.id.game_sound, R.id.accept_setting_btn);
		tap(1);
		// With sound off the tap still advances the selection.
		assertEquals(1, ps.current_dot);
		assertFalse(sounds().wasResourcePlayed(R.raw.char2));
	}

	@Test
	public void drawModeLeavesATraceAndJoinsTheDotsItPassesUpToClosingTheLoop() {
		load();
		click(options(), R.id.play_mode, R.id.accept_setting_btn);
		float[] x = ps.dots_x, y = ps.dots_y;
		touch(MotionEvent.ACTION_DOWN, x[0], y[0]);
		// In draw mode a press on a dot selects nothing.
		assertEquals(-1, ps.current_dot);
		float midX = (x[0] + x[1]) / 2, midY = (y[0] + y[1]) / 2;
		touch(MotionEvent.ACTION_MOVE, midX, midY);
		Bitmap trace = ReflectionHelpers.getField(ps, "image_to_draw");
		// The trace bitmap uses the view's coordinates, so the midpoint of the first segment is
		// painted in the selected colour.
		assertEquals(KidsConnectPS.SELECTED_COLOR, trace.getPixel((int) midX, (int) midY));
		for (int dot = 0; dot < x.length; dot++)
			touch(MotionEvent.ACTION_MOVE, x[dot], y[dot]);
		assertEquals(x.length - 1, ps.current_dot);
		touch(MotionEvent.ACTION_MOVE, x[0], y[0]);
		// Returning to dot 0 after the last dot closes the loop and sets current_dot to the dot
		// count.
		assertEquals(x.length, ps.current_dot);
		touch(MotionEvent.ACTION_UP, x[0], y[0]);
		wait(2000);
		assertEquals(255, ps.imagePaint.getAlpha());
	}

	@Test
	public void moreGamesOpensTheStoreOrElseTheWebPage() {
		load();
		// With checked activities, starting an intent that nothing resolves fails, so the first
		// click starts nothing.
		shadowOf(game.getApplication()).checkActivities(true);
		game.findViewById(R.id.btndivmob).performClick();
		assertNull(shadowOf(game).getNextStartedActivity());
		// With only an http handler the web page opens; once a market handler is also registered
		// the store link is chosen.
		for (String scheme : new String[] { "http", "market" }) {
			ComponentName handler = new ComponentName("viewer", scheme);
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme(scheme);
			shadowOf(game.getPackageManager()).addActivityIfNotPresent(handler);
			shadowOf(game.getPackageManager()).addIntentFilterForActivity(handler, filter);
			game.findViewById(R.id.btndivmob).performClick();
			assertEquals(scheme, shadowOf(game).getNextStartedActivity().getData().getScheme());
		}
	}
}
