/*
 * Shows the start menu: a full-screen layout whose title is drawn in red with a black shadow and a
 * font loaded from assets, plus three buttons. New game launches GameActivity on top of this
 * activity, about shows a MyDialog built with this activity, and exit finishes the menu.
 */
package com.talvovex.KidConnectsAnimals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvovex.common.MyDialog;

public class KidsConnect extends Activity implements OnClickListener{
    /** Called when the activity is first created. */
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.menu_screen);
       
        View new_game_btn = findViewById(R.id.new_game);
        View about_btn = findViewById(R.id.about);
        View exit_btn = findViewById(R.id.exit_game);
        
        new_game_btn.setOnClickListener(this);
        about_btn.setOnClickListener(this);
        exit_btn.setOnClickListener(this);
        
        TextView app_name = (TextView) findViewById(R.id.app_name);
        app_name.setTextColor(Color.RED);
		app_name.setShadowLayer(3, 0, 0, Color.BLACK);
		// Typeface.createFromAsset throws if fonts/textfont.ttf is missing from the assets, so the
		// menu would fail to open.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/textfont.ttf");
		app_name.setTypeface(font);
    }
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	System.gc();
    	finish();
    }
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.new_game:
			startGame();break;
		case R.id.about:
			new MyDialog(this).show();break;
		case R.id.exit_game:finish();break;
		}
	}
    /**
     * The menu stays on the back stack, so when GameActivity finishes the user comes back here.
     */
    public void startGame(){
    	Intent intent = new Intent(this, GameActivity.class);
    	startActivity(intent);
    }
}
