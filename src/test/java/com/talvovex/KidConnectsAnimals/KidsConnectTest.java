/*
 * Robolectric tests for the menu activity: its title styling and labels, the New game button
 * starting the game screen, About opening a scrolling dialog and Exit finishing the menu. JUnit
 * makes a new test instance for each method, so every test gets a freshly set-up menu.
 */
package com.talvovex.KidConnectsAnimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvovex.common.MyDialog;

@RunWith(RobolectricTestRunner.class)
public class KidsConnectTest {
	private final KidsConnect menu = Robolectric.buildActivity(KidsConnect.class).setup().get();

	private String text(int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	@Test
	public void menuShowsTheRedShadowedNameInItsFontAndThreeButtons() {
		TextView name = (TextView) menu.findViewById(R.id.app_name);
		assertEquals("Kids Connect", name.getText().toString());
		assertEquals(Color.RED, name.getCurrentTextColor());
		assertEquals(Color.BLACK, name.getShadowColor());
		// The legacy typeface shadow keeps the asset path it was created from as the family name.
		assertEquals("fonts/textfont.ttf",
				((ShadowLegacyTypeface) shadowOf(name.getTypeface())).getFontDescription().getFamilyName());
		assertEquals("New game", text(R.id.new_game));
		assertEquals("About", text(R.id.about));
		assertEquals("Exit", text(R.id.exit_game));
	}

	@Test
	public void newGameOpensTheGameScreenAndBackReturnsToTheMenu() {
		// Queues the game screen's background loading so it never runs; this test only needs the
		// screen to open and close.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		menu.findViewById(R.id.new_game).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		// Built from the intent the menu started, as the system would launch it.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();
		// Both key down and key up are dispatched so the back press is handled as a full press.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		// The game was started on top of the menu, so closing it leaves the menu running.
		assertFalse(menu.isFinishing());
	}

	@Test
	public void aboutOpensTheAboutTextInAScrollView() {
		menu.findViewById(R.id.about).performClick();
		MyDialog about = (MyDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		ScrollView scroll = (ScrollView) about.findViewById(R.id.scrollview01);
		// The about text is the scroll view's first child.
		assertEquals(menu.getString(R.string.about), ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void exitClosesTheMenu() {
		menu.findViewById(R.id.exit_game).performClick();
		assertTrue(menu.isFinishing());
	}
}
