/*
 * Hosts the dot-to-dot game screen: it shows a full-screen layout, wires the previous, next, reset
 * and options buttons to the embedded KidsConnectPS view, and loads sounds on a background task.
 * The public loading_done flag starts false and is set true only when that task finishes; the
 * view's onDraw reads it and draws nothing until then. On destroy the activity releases sounds and
 * tells the view to clean up, which also saves the current image index.
 */
package com.talvovex.KidConnectsAnimals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.talvovex.common.MyDialog;
import com.talvovex.common.SoundManager;

public class GameActivity extends Activity implements OnClickListener{
	KidsConnectPS ps;
	View layout;
	/**
	 * Read by KidsConnectPS.onDraw on the UI thread; written only in onCreate and
	 * LoadSound.onPostExecute, both of which also run on the UI thread.
	 */
	public boolean loading_done;
	private Button m_divmobbutton = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
       
    	layout = findViewById(R.id.layout);
        
    	ps = (KidsConnectPS) findViewById(R.id.game_ps);
    	
        View previous_btn = findViewById(R.id.pre_btn);
		View next_btn = findViewById(R.id.next_btn);
		View option_btn = findViewById(R.id.option_btn);
		View reset_btn = findViewById(R.id.reset_btn);
		
		previous_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		reset_btn.setOnClickListener(this);
		option_btn.setOnClickListener(this);
        
		loading_done = false;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Loading starts after the listeners are wired, so the buttons respond even while the
		// non-cancelable progress dialog covers the screen.
		new LoadSound(this).execute(0);
		
		m_divmobbutton = (Button)findViewById(R.id.btndivmob);
		m_divmobbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Tries the store app's search URI first; a device without a handler for it throws
			    // ActivityNotFoundException.
			    try {
				    String url = "market://search?q=pub:examplepub";
				    Intent i = new Intent(Intent.ACTION_VIEW);
				    i.setData(Uri.parse(url));
				    startActivity(i);
				}
				catch (android.content.ActivityNotFoundException anfe) {
				    // The fallback opens a web URL in any browser; if that also has no handler,
				    // the click silently does nothing.
				    try {
				    	String url = "http://www.amazon.com/gp/mas/dl/android?p=com.example.spacewar.gamelite&showAll=1";
					    Intent i = new Intent(Intent.ACTION_VIEW);
					    i.setData(Uri.parse(url));
					    startActivity(i);
				    }
				    catch (android.content.ActivityNotFoundException anfe1) {
				    }
				}
				
			}
		});
    }
    @Override
    public void onDestroy(){
    	// Sounds are released before the view cleans up; ps.cleanUp saves the last image index, so
    	// a later launch reopens the same picture.
    	SoundManager.cleanup();
    	ps.cleanUp();
    	super.onDestroy();
    	System.gc();
    }
    
    public void backToMenu(){
    	finish();
    }
    
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pre_btn:
			// -1 steps back one picture; the view wraps index 0 round to the last image.
			ps.startNewGame(-1);break;
			
		case R.id.option_btn:
			new MyDialog(this, ps).show();break;
			
		case R.id.reset_btn:
			ps.reset();break;
			
		case R.id.next_btn:
			ps.startNewGame(1);break;
		}
	}
	/**
	 * Runs the sound setup off the UI thread while a progress dialog blocks input; the Integer
	 * parameter and result are not used.
	 */
	class LoadSound extends AsyncTask<Integer, Void, Integer>{
		
		private ProgressDialog progressDialog;
		private Context activity;
		
		public LoadSound(Context context){
			activity = context;
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
		}
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
          }  

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				SoundManager.getInstance();
				SoundManager.initSounds(activity);
				SoundManager.loadSounds();
			} catch (Exception e) {
				// Any failure is rethrown unchecked, so the task ends without reaching
				// onPostExecute, and loading_done stays false.
				throw new AndroidRuntimeException(e);
			}
			return 0; 
		}
		@Override
	    protected void onPostExecute(Integer result) {
	        super.onPostExecute(result);
	        progressDialog.dismiss();
	        // From here on KidsConnectPS.onDraw starts drawing the board.
	        loading_done = true;
		}

	}
}
