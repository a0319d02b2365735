/*
 * Custom view that runs the connect-the-dots game. It loads one of the numbered drawable pictures
 * and its matching integer array of dot coordinates, then scales and centres both to fit the view.
 * Touches advance current_dot one neighbour at a time until the loop closes at dot 0. Two Handler
 * subclasses drive timed work on the UI thread: HintHandler blinks the next dot after a pause, and
 * DelayHandler plays a short finish sequence that fades the dots and lines out and the picture in.
 * The host must be a GameActivity, because the view casts its context and reads layout and
 * loading_done from it.
 */
package com.talvovex.KidConnectsAnimals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvovex.common.SoundManager;

public class KidsConnectPS extends View {
	private static final String GRAPHICS_NAME = "image";
	private static final String LAST_IMAGE = "last_image";
	private static final int TOTAL_IMAGES = 85;
	private static final int WAIT_TO_HINT = 1000;
	public static final int FADE_STEP = 10;
	public static final int TEXT_COLOR = Color.WHITE;
	public static final int SELECTED_COLOR = 0xffff3300;
	public static final int CIRCLE_COLOR = 0xff3300ff;
	public static final boolean DRAW_MODE = false;
	public static final boolean TOUCH_MODE = true;
	
	float x_mouse,y_mouse;
	
	/**
	 * Set to width/30 in onSizeChanged, so a 600 px wide view gets 20 px dots. It is also the line
	 * stroke, the text size and the touch tolerance.
	 */
	public int CIRCLE_RADIUS;
	public int EXPECT_RANGE;
	
	private float screenDensity;
	/**
	 * -1 means no dot reached yet; values up to length-1 are the last dot reached in order;
	 * dots_x.length means the loop is closed.
	 */
	int current_dot;

	float width;
	float height;

	float[] dots_x;
	float[] dots_y;
	
	Resources res;
	
	GameActivity activity;
	
	/**
	 * Set on a finishing touch-up and cleared by startNewGame; summonImage runs its sequence only
	 * while it is true.
	 */
	private boolean summon;
	
	Paint drawPaint;
	
	Paint selectedPaint;
	Paint circlePaint;
	Paint linePaint;
	
	Paint textPaint;
	
	Paint imagePaint;
	Bitmap image;
	
	Context mContext;
	
	DelayHandler delayHandler;
	HintHandler hintHandler;
	
	public boolean hint_mode;
	
    public boolean play_mode;
	public boolean sound_mode;
	public boolean text_mode;
	
	/**
	 * Off-screen layer sized to the view, where draw mode leaves its finger trace; it is created
	 * once and erased on each reset.
	 */
	private Bitmap image_to_draw;
	private Canvas draw_canvas;
	public boolean isDrawing;
	public boolean loading_done;
	
	/**
	 * Zero after reset, -1 while a finger is down, otherwise the time hints were last requested;
	 * showTheHint polls only while it is positive.
	 */
	private long time_released;
	/**
	 * Negative values keep the hint dot plain; positive odd values draw it highlighted, so it
	 * toggles on every 100 ms tick.
	 */
	private int blink;
	
	private int[] image_ids;
	/**
	 * Parallel to image_ids: entry i is the identifier of the array resource named image(i+1),
	 * which holds the dots for that picture.
	 */
	private int[] array_ids;
	private static final int[] bg_ids = new int[]{R.drawable.bg_blue, R.drawable.bg_green,
		R.drawable.bg_orange, R.drawable.bg_pink, R.drawable.bg_red,R.drawable.bg_violet,R.drawable.bg_yellow};
	
	RectF bound = new RectF();
	int index;
	
	/**
	 * Counts the ticks of the finish sequence in summonImage; reset sets it back to zero.
	 */
	private int count;
	
	private SharedPreferences preferences;
	

	public KidsConnectPS(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initGame(context);
	}
	public KidsConnectPS(Context context, AttributeSet attrs) {
		super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initGame(context);
    }
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		width = w;
		height = h;
		// The first size change also starts the first game, because startNewGame needs a non-zero
		// size for its bitmap and its scale.
		CIRCLE_RADIUS = w/30;
		EXPECT_RANGE = CIRCLE_RADIUS;
		
		textPaint.setTextSize(CIRCLE_RADIUS);
		linePaint.setStrokeWidth(CIRCLE_RADIUS);
		startNewGame(0);
		super.onSizeChanged(w, h, oldw, oldh);	
	}

	private void initGame(Context context)
	{
		loading_done = false;
		preferences = context.getSharedPreferences("Save options", Activity.MODE_PRIVATE);
		
		// The cast fails with ClassCastException if the view is inflated anywhere other than a
		// GameActivity.
		activity = (GameActivity) context;
		mContext = context;
		res = context.getResources();
		
		screenDensity = mContext.getResources().getDisplayMetrics().density;
		
		// The index saved by cleanUp is restored here, so the game reopens on the last picture
		// shown.
		index = preferences.getInt(LAST_IMAGE, 0);
		image_ids = new int[TOTAL_IMAGES];
		array_ids = new int[TOTAL_IMAGES];
		for(int i = 0; i < TOTAL_IMAGES; i ++){
			// getIdentifier returns 0 for a missing resource, so every image1 to image85 drawable
			// and array must exist.
			image_ids[i] = res.getIdentifier(GRAPHICS_NAME+""+(i+1), "drawable", mContext.getPackageName());
			array_ids[i] = res.getIdentifier(GRAPHICS_NAME+""+(i+1), "array", mContext.getPackageName());
		}
		
		
		delayHandler = new DelayHandler();
		hintHandler = new HintHandler();
		

		circlePaint = new Paint();
		circlePaint.setColor(CIRCLE_COLOR);
		circlePaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(TEXT_COLOR);
		textPaint.setAntiAlias(true);

		selectedPaint = new Paint();
		selectedPaint.setColor(SELECTED_COLOR);
		selectedPaint.setAntiAlias(true);

		linePaint = new Paint();
		linePaint.setColor(SELECTED_COLOR);
		linePaint.setStrokeWidth(CIRCLE_RADIUS);
		linePaint.setAntiAlias(true);

		imagePaint = new Paint();
		imagePaint.setFilterBitmap(true);
		imagePaint.setAlpha(0);

		drawPaint = new Paint();
		drawPaint.setFilterBitmap(true);

		play_mode = TOUCH_MODE;
		sound_mode = true;
		text_mode = true;
		isDrawing = DRAW_MODE;
		hint_mode = true; 
		count = 0;
		blink = -5;
	}
	public void startNewGame(int add){
		
		summon = false;
		if(image_to_draw == null){
			// The bitmap is created once, at the view size of the first call; later size changes
			// keep the old bitmap.
			image_to_draw=Bitmap.createBitmap(this.getWidth(), this.getHeight(), Config.ARGB_8888);
			draw_canvas=new Canvas(image_to_draw);
		}
		
		int old_index = index;
		index += add;
		
		// Index wraps both ways: 84 + 1 becomes 0 and 0 - 1 becomes 84.
		if(index >= TOTAL_IMAGES)
			index = 0;
		
		if(index < 0)
			index = TOTAL_IMAGES - 1;
		// add == 0 forces a reload even though the index is unchanged, as onSizeChanged requires.
		if(index != old_index || add == 0){
			activity.layout.setBackgroundResource(bg_ids[(int)(Math.random()*bg_ids.length)]);
			assignArray(); // Parse data
			reset();
			image = BitmapFactory.decodeResource(res, image_ids[index]);
			bound = new RectF(0, 0, image.getWidth(), image.getHeight());

			// Scale data
			float image_width = bound.width();
			float image_height = bound.height();
			// Fits the picture to 80% of the view. For a 600x400 view and a 300x400 picture, scale
			// = min(2, 1) * 0.8 = 0.8, so the bound becomes 240x320 and is offset by (180, 40).
			float scale = Math.min(getWidth()/image_width, (getHeight())/image_height)*0.8f;

		
			// Dot coordinates are multiplied by scale times screen density, the picture bound by
			// scale alone; both then get the same centring offset.
			scaleArray(dots_x, scale*screenDensity);
			scaleArray(dots_y, scale*screenDensity);
			scaleRect(bound, scale);
			// Center image
			float x0 = (getWidth() - bound.width())/2;
			float y0 = (getHeight() - bound.height())/2;

			translateRect(bound, x0, y0);
			translateArray(dots_x, x0);
			translateArray(dots_y, y0);
			
			getHint();
		}
		invalidate();
	}
	private void assignArray() {
		
		// The array holds all x values followed by all y values; an odd length leaves its last
		// value unused.
		int[] array = res.getIntArray(array_ids[index]);
		int dots_length = array.length/2;
		
		dots_x = new float[dots_length];
		dots_y = new float[dots_length];
		float[] temp_dots_x = new float[dots_length];
		float[] temp_dots_y = new float[dots_length];

		for (int i = 0; i < dots_length; i++)
			temp_dots_x[i] = array[i];
		for (int i = 0; i < dots_length; i++)
			temp_dots_y[i] = array[i+dots_length];
		// Rotates the loop so a random dot becomes dot 1. With 5 dots and start 2, the order is
		// 2,3,4,0,1; the closed shape itself stays the same.
		int start_point = (int)(Math.random()*dots_length);
		
		for (int i = 0; i < dots_length; i++)
		{
			dots_x[i] = temp_dots_x[(start_point+i)%dots_length];
			dots_y[i] = temp_dots_y[(start_point+i)%dots_length];
		}

	}
	private void scaleRect(RectF rect, float s)
	{
		rect.left *= s;
		rect.top *= s;
		rect.right *= s;
		rect.bottom *= s;
	}
	private void translateRect(RectF rect, float x_dist, float y_dist)
	{
		rect.left += x_dist;
		rect.top += y_dist;
		rect.right += x_dist;
		rect.bottom += y_dist;
	}
	private void scaleArray(float[] array, float s)
	{
		for (int i = 0; i < array.length; i++)
		{
			array[i] = array[i]*s;
		}
	}
	private void translateArray(float[] array, float distance)
	{
		for (int i = 0; i < array.length; i++)
		{
			array[i] = array[i] + distance;
		}
	}
	@Override
	public void onDraw(Canvas canvas) {
		if(activity.loading_done){
		// Layers from back to front: the trace bitmap, the picture (alpha 0 until the fade), the
		// lines, the dots, and the labels.
		canvas.drawBitmap(image_to_draw,0,0,drawPaint);
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), bound, imagePaint);
	
		if (play_mode)
			connectDot(current_dot, canvas, linePaint);
		for (int i = 0; i < dots_x.length; ++i)
		{	
			if (i <= current_dot)
				canvas.drawCircle(dots_x[i], dots_y[i], CIRCLE_RADIUS, selectedPaint);
			else
				canvas.drawCircle(dots_x[i], dots_y[i], CIRCLE_RADIUS, circlePaint);
		}
		
		// show hint
		if (current_dot < dots_x.length - 1)
		{
			if (!hint_mode)
				blink = -5;
			
			// Only positive odd blink values highlight the next dot, so it flashes once
			// showTheHint starts counting.
			if ((blink % 2 != 0) && (blink > 0))
				canvas.drawCircle(dots_x[current_dot + 1], dots_y[current_dot + 1], CIRCLE_RADIUS, selectedPaint);
			else
				canvas.drawCircle(dots_x[current_dot + 1], dots_y[current_dot + 1], CIRCLE_RADIUS, circlePaint);
		}
		for (int i = 0; i < dots_x.length; ++i)
		{
			// Labels are numbers from 1, or letters: i 0..25 gives 'A'..'Z', and i = 26 gives
			// 71+26 = 97, 'a'.
			if (text_mode)
				canvas.drawText(i+1+"", dots_x[i]-4, dots_y[i]+2, textPaint);
			else
				if (i <= 25)
					canvas.drawText((char)(i+65)+"", dots_x[i]-4, dots_y[i]+2, textPaint);
				else
					canvas.drawText((char)(i+71)+"", dots_x[i]-4, dots_y[i]+2, textPaint);
		}	
		}
	}
	/**
	 * Once the loop is closed, it draws the chain 0..current-1 and then the closing edge from dot
	 * 0 to the last dot. With 5 dots, current 5 draws 0-1, 1-2, 2-3, 3-4 and 0-4. Before that it
	 * draws the segments up to dot current, none when current is -1.
	 */
	private void connectDot(int current, Canvas canvas, Paint paint){
		if (current >= dots_x.length)
		{
			for (int i = 0; i < current-1; ++i)
			{
				canvas.drawLine(dots_x[i], dots_y[i], dots_x[i+1], dots_y[i+1], paint);
			}
			canvas.drawLine(dots_x[0], dots_y[0], dots_x[current-1], dots_y[current-1], paint);
		}
		else
		{
			for (int i = 0; i < current; i++)
				canvas.drawLine(dots_x[i], dots_y[i], dots_x[i + 1], dots_y[i + 1], paint);
		} 
	}
	private void drawTrace(float x, float y)
	{
		draw_canvas.drawCircle(x, y, 5, selectedPaint);
	}
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A non-positive time_released makes the pending showTheHint tick stop its loop.
				time_released = -1;
				blink = 0;
				if (play_mode)
					touchResponse(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			   // Lifting the finger before the last dot restarts the hint timer; on the last dot
			   // or the closed loop it starts the finish sequence.
			   if ((current_dot != dots_x.length - 1)&&(current_dot != dots_x.length))
				   getHint();
			   else
			   {
				   summon = true;
				   summonImage();
			   }
				break;
			case MotionEvent.ACTION_MOVE:
				if (!play_mode)
				{
					x_mouse = event.getX();
					y_mouse = event.getY();
					drawTrace(x_mouse, y_mouse);
					touchResponse(x_mouse, y_mouse);
					invalidate();
				}
				break;
		}
		return true;
	}
	private boolean touchIt(float xTouch,float yTouch,float x_pos,float y_pos)
   {
     // A square hit box of half-side EXPECT_RANGE round the dot, not a circle.
     if (((Math.abs(xTouch-x_pos)<EXPECT_RANGE)&(Math.abs(yTouch-y_pos)<EXPECT_RANGE)))
        return true;
     else
        return false;
   }
	private void touchResponse(float xTouch,float yTouch)
   {
     // Only the first dot in index order that falls in range is tested, because of the break.
     for (int i=0;i<dots_x.length;i++)
     {
        if (touchIt(xTouch,yTouch,dots_x[i],dots_y[i]))
        {
        	int save = current_dot;
            current_dot = i;
            // Accepts only a neighbour one step forward or back; from the starting -1 only dot 0
            // qualifies, and any other jump restores the old value.
            if (Math.abs(current_dot-save)!= 1)
            	current_dot = save;
            else
             if (sound_mode && current_dot < 26)
                if (text_mode)
		           SoundManager.playSound(current_dot+1);
		        else
		           SoundManager.playSound(current_dot+26+1);
            // Touching dot 0 while on the last dot fails the neighbour test, keeps length-1, and
            // then closes the loop by moving to length.
            if ((current_dot == dots_x.length-1)&&(i == 0))
            	current_dot++;
            invalidate();
            break;
		}
	  }
   }
	public void getHint()
	{
		if (hint_mode)
		{
			// The timestamp makes showTheHint wait WAIT_TO_HINT ms before blinking begins.
			time_released = System.currentTimeMillis();
			showTheHint();
		}
	}
   
	public void reset()
	{
		count = 0;
		blink = -5;
		resetColor();
		
		current_dot = -1;
		// image_to_draw must exist already; startNewGame creates it before its first call here.
		image_to_draw.eraseColor(0x00ffffff);
		
		time_released = 0;
		// Draw mode turns off tap play; touches then only trace and step through dots while
		// moving.
		if (isDrawing)
			play_mode = false;
		else
			play_mode = true;
		
		getHint();

		invalidate();
	}
	private void resetColor(){
		// circlePaint is reset here although fadeInFadeOut never changes it; imagePaint returns to
		// invisible.
		circlePaint.setAlpha(255);
		textPaint.setAlpha(255);
		selectedPaint.setAlpha(255);
		linePaint.setAlpha(255);
		drawPaint.setAlpha(255);
		imagePaint.setAlpha(0);
		
	}
	private void saveLastImage(){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(LAST_IMAGE, index);
		editor.commit();
	}
	public void cleanUp(){
		saveLastImage();
		// Clearing hint_mode stops showTheHint before it touches the hintHandler, which is set to
		// null here.
		hint_mode = false;
		
		// summonImage checks delayHandler for null, so a pending finish tick does nothing after
		// cleanup.
		delayHandler = null;
		hintHandler = null;
		
		dots_x = null;
		dots_y = null;
		
		circlePaint = null;
		textPaint = null;
		imagePaint = null;
		drawPaint = null;
		selectedPaint = null;
		linePaint = null;
		

		image = null;
		image_to_draw = null;
		draw_canvas = null;
		bound = null;
	}
	public void fadeInFadeOut(int index){
		// step = 25. At tick 4 the dots, lines, text and trace are at 155 and the picture at 100;
		// from tick 11 onwards they reach 0 and 255.
		int step = 255/FADE_STEP;
		selectedPaint.setAlpha(Math.max(0,255 - step*index));
		linePaint.setAlpha(Math.max(0,255 - step*index));
		textPaint.setAlpha(Math.max(0,255 - step*index));
		imagePaint.setAlpha(Math.min(255, step*index));
		drawPaint.setAlpha(Math.max(0, 255 - step*index));
	}
	public void summonImage()
	{
		if (delayHandler != null && summon)
		{
			// Ticks 1-2 close the loop after 100 ms pauses, tick 3 plays sound 53 at once, and
			// ticks 4-15 fade. After tick 15 nothing is reposted and the sequence stops.
			count++;
			if(count <= 2){
				current_dot = dots_x.length;
				delayHandler.sleep(100);		
			}else if (count == 3){
				if (sound_mode)  
					SoundManager.playSound(53);
				delayHandler.sleep(0);
			}else if (count <= 15){
				fadeInFadeOut(count);
				delayHandler.sleep(100);
			}
			invalidate();
		}
	}
	public void showTheHint(){
		// Reposts itself every 100 ms while hints are on; blink advances only after the wait,
		// wraps from 101 to 0, and stops when time_released is not positive.
		if (hint_mode && (time_released > 0)){
			if (System.currentTimeMillis() - time_released >= WAIT_TO_HINT){
				blink++;
				if (blink > 100) blink = 0;
				invalidate();
				hintHandler.sleep(100);
			}
			else 
				hintHandler.sleep(100);
		}
		else 
			blink = 0;
	}
	class DelayHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			summonImage();
		}
		public void sleep(long delayMillis)
		{
			// Removing the pending message first keeps only one tick chain alive, even if sleep is
			// called again before it fires.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	class HintHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			showTheHint();
		}
		public void sleep(long delayMillis)
		{
			// Same single-pending-message rule as DelayHandler, so repeated getHint calls do not
			// speed up the blinking.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
