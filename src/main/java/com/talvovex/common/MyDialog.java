/*
 * Shows either a plain about screen or a settings form for the game view held in ps. The settings
 * controls are loaded from ps's flags when the dialog is built. Accept copies them back into ps,
 * asks for a hint and a redraw, then closes. Cancel just closes and leaves ps unchanged.
 */
package com.talvovex.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.talvovex.KidConnectsAnimals.KidsConnectPS;
import com.talvovex.KidConnectsAnimals.R;

public class MyDialog extends Dialog implements OnClickListener {
	KidsConnectPS ps;
	CheckBox sound_btn;
	ToggleButton play_mode_btn;
	ToggleButton text_mode_btn;
	ToggleButton hint_mode_btn;

	/**
	 * This form registers no click listeners and leaves ps unset.
	 */
	public MyDialog(Context context) {
		super(context);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
	}

	public MyDialog(Context context, KidsConnectPS ps) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		this.ps = ps;
		View accept_btn = findViewById(R.id.accept_setting_btn);
		View cancel_btn = findViewById(R.id.cancel_setting_btn);
		sound_btn = (CheckBox) findViewById(R.id.game_sound);
		play_mode_btn = (ToggleButton) findViewById(R.id.play_mode);
		text_mode_btn = (ToggleButton) findViewById(R.id.text_mode);
		hint_mode_btn = (ToggleButton) findViewById(R.id.hint_btn);
		// Starting from ps's current flags means accepting without edits changes no setting.
		sound_btn.setChecked(ps.sound_mode);
		play_mode_btn.setChecked(ps.play_mode);
		text_mode_btn.setChecked(ps.text_mode);
		hint_mode_btn.setChecked(ps.hint_mode);
		accept_btn.setOnClickListener(MyDialog.this);
		cancel_btn.setOnClickListener(MyDialog.this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accept_setting_btn:
			// A change of play mode starts the picture over.
			if (play_mode_btn.isChecked() != ps.play_mode)
				ps.reset();
			ps.sound_mode = sound_btn.isChecked();
			// isDrawing is always set to the opposite of play_mode.
			if (play_mode_btn.isChecked()) {
				ps.play_mode = true;
				ps.isDrawing = false;
			} else {
				ps.play_mode = false;
				ps.isDrawing = true;
			}
			ps.hint_mode = hint_mode_btn.isChecked();
			ps.text_mode = text_mode_btn.isChecked();
			// Runs after hint_mode and text_mode are stored, so it sees the new values.
			ps.getHint();
			ps.invalidate();
			dismiss();
			break;
		case R.id.cancel_setting_btn:
			dismiss();
			break;
		default:
			break;
		}
	}
}
