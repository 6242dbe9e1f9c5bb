/*
 * Draws a 22 white and 15 black key piano into an offscreen bitmap shown in a horizontally
 * scrolling ImageView, hit-tests touches against per-key Regions and plays notes from a SoundPool
 * at a pitch rate taken from a FreqMapper frequency map. Stored preferences set key width, labels,
 * press highlighting and screen-on; updatesett, run from onResume, rereads them and rebuilds
 * layout, regions and bitmap through reloadappdraw. A tuning dialog toggles tunechecked and
 * rebuilds freqMap. A second one-stream SoundPool loops a rhythm sample, toggled by the play
 * button and scaled by its own seekbar.
 */
package welrovex.arabicpiano;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity implements View.OnTouchListener {
	
	/**
	 * Static flags filled from preferences by backupsett and updatesett: settpress enables
	 * pressed-key redraws, settlabel draws note names, settscreen keeps the screen on.
	 */
	static boolean settpress = true, settscreen = false, settlabel = true;
	private List<String> tunename;
	/**
	 * One label per white key, indexed like keyregarray 0..21: the seven-name cycle three times
	 * plus a closing Do.
	 */
	private String[] labst = {"Do","Re","Mi","Fa","Sol","La","Si","Do","Re","Mi","Fa","Sol","La","Si","Do","Re","Mi","Fa","Sol","La","Si","Do"};
	private HashMap<Integer, Float> freqMap;
	/**
	 * Thirteen tuning choices; entry 0 is the default tuning and is cleared when any other is
	 * picked, and checktunebox sets it again if nothing is left checked.
	 */
	public boolean[] tunechecked = {true,false,false,false,false,false,false,false,false,false,false,false,false};
	/**
	 * oldtone -1 means no sample set has been loaded yet, so loadsound skips the unload on its
	 * first run.
	 */
	public int lstpress, mytone, oldtone;
	private int loadedc4, loadedc5, loadedc6, rythemsoundid, rythemstreamid, lasttune=0;
	private int KeyH, BKeyW, BKeyH, WKeyWidth = 180, barsize, addh, statesize, dish;
	private FreqMapper fmap;
	private SoundPool soundpool, rythempool;
	private HashMap<Integer, Integer> soundsMap4, soundsMap5, soundsMap6;
	private Bitmap bitmap_keyboard, btmp;
	Rect lab;
	private Dialog dialog;
	boolean playing = false;
	private Drawable drawable_white, drawable_white_press, drawable_black, drawable_black_press;
	private Canvas mycanvas;
	private Paint paintlab;
	MediaPlayer mp;
	AudioTrack[] trackslist;
	private LinearLayout bar;
    private Button buttonplay,buttonsett, buttonT;
    private HorizontalScrollView scrollV;
    private ImageView iv,slide;
    AudioManager mgr;
    private SeekBar volumeSeekbar = null;
    private SeekBar rythmSeekbar = null;
    private float rythemvolume;
    private int orientalkey = -1;
    /**
     * NumKeys is NumWk + NumBk; indices 0..21 are white keys, 22..36 black keys, both left to
     * right.
     */
    private final int NumWk = 22, NumBk = 15, NumKeys = 37;
    /**
     * Starts at 180 * 22 = 3960 px and is recomputed whenever key_width is read.
     */
    private int ScrollWidth = WKeyWidth*NumWk;
    /**
     * Maps a touch pointer id to the key it is holding, or -1 when it holds none.
     */
    private int[] activePointers = new int[NumKeys];
    private Region[] keyregarray = new Region[NumKeys];
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        
        // The false flag writes the XML defaults only if they have never been applied, so user
        // choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // Runs before any layout work because WKeyWidth and ScrollWidth set the bitmap and region
        // sizes.
        backupsett();
        // Look up the AdView as a resource and load a request.
        setads();
        trackslist = new AudioTrack[5];
        mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        mp = new MediaPlayer();
        mp.setLooping(true);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mpp) {
				mpp.setLooping(true);
				mpp.start();
				playing = true;
				buttonplay.setBackgroundResource(R.drawable.icon_pause1);
			}
		});
		
		
		// Both branches allow six simultaneous streams, so up to six notes can sound at once
		// before SoundPool has to drop one.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			AudioAttributes audioAttrib = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();
		
			soundpool = new SoundPool.Builder()
			.setAudioAttributes(audioAttrib)
			.setMaxStreams(6)
			.build();
		}else{
			soundpool = new SoundPool(6, AudioManager.STREAM_MUSIC, 100);
		}
		
		// Separate one-stream pool, so the looping rhythm never takes a stream from the notes.
		rythempool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		rythemsoundid = rythempool.load(this,R.raw.rythem18,1);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        fmap = new FreqMapper();
        tunename = fmap.getTunename();
        
        
        //init HashMap sounds file
        soundsMap4 = new HashMap<Integer, Integer>();
        soundsMap4.put(0, R.raw.pianoc4);
        soundsMap4.put(1, R.raw.pianoc4);
        
        soundsMap5 = new HashMap<Integer, Integer>();
        soundsMap5.put(0, R.raw.pianoc5);
        soundsMap5.put(1, R.raw.pianoc5);
        
        soundsMap6 = new HashMap<Integer, Integer>();
        soundsMap6.put(0, R.raw.pianoc6);
        soundsMap6.put(1, R.raw.pianoc6);
        
        mytone = 0;
        oldtone = -1;
        
        // Must run before any PlayKey, since it hands the loaded sample ids to fmap, which
        // getloaded reads back per key.
        loadsound();
        // The true flag together with tunechecked[0] set asks for the default tuning at start.
        freqMap = fmap.getmap(tunechecked, true);
        
        paintlab = new Paint();
    	paintlab.setColor(Color.BLACK);
    	paintlab.setStyle (Paint.Style.FILL_AND_STROKE);
    	paintlab.setTextSize(32);
        
    	//key images
        final Resources res = getResources();
        drawable_white = res.getDrawable(R.drawable.white);
        drawable_black = res.getDrawable(R.drawable.black);
        
        drawable_white_press = res.getDrawable(R.drawable.white_pressed);
        drawable_black_press = res.getDrawable(R.drawable.black_pressed);
        
        //keyboard layout bar
        bar = (LinearLayout) findViewById(R.id.bar1);
        
        //tunning button
        buttonT = (Button) findViewById(R.id.tunning);
        //play button
        buttonplay = (Button) findViewById(R.id.play);
        //setting button
        buttonsett = (Button) findViewById(R.id.setting);
        
        for(int i=0;i<NumKeys; i++)
        	activePointers[i] = -1;  
        
        //scrollview
        scrollV = (HorizontalScrollView) findViewById(R.id.scroll1);
        slide = (ImageView) findViewById(R.id.imageViewslide);
        iv = (ImageView) findViewById(R.id.imageView1);
        iv.setOnTouchListener(this);
    
        // Runs after all views are found, because LoadLayoutParams resizes the slider, bar and
        // buttons.
        reloadappdraw();
        
    
        initseekbars();
    }
	
	private void reloadappdraw(){
		// Order matters: makeRegions needs the key sizes from LoadLayoutParams, the bitmap needs
		// dish, and resetdraw needs the regions and the lab box.
		LoadLayoutParams();
        makeRegions();
        btmp = Bitmap.createBitmap(ScrollWidth, dish, Bitmap.Config.ARGB_8888);
        mycanvas = new Canvas(btmp);
        resetdraw();
	}



	private void setads(){
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.bringToFront();
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}
	
	public void LoadLayoutParams(){
		statesize = getStatusBarHeight();
	    Display mydisp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    float scale = getResources().getDisplayMetrics().density;
	    // Converts 30 dp to pixels with rounding; at density 3 that is 90 px.
	    int slidehight = (int) (30 * scale + 0.5f);
	    // Example: display 1080 px high, status bar 72, slider 90 gives dish 918, then barsize
	    // 183, buttons 146, KeyH 734, BKeyH 455, addh 318; with width 180, BKeyW is 117.
	    dish = mydisp.getHeight() - statesize - slidehight;
	        
	    //set layouts size based on the disp dim
	    barsize = (int) (dish * 0.20); //20%
	    int buttonhight = (int) (barsize*0.8);
	    KeyH = (int) (dish*0.8);
	    BKeyW = (int)(WKeyWidth * 0.65);
	    BKeyH = (int)(KeyH * 0.62);
	    addh = (int)(BKeyH * 0.7);
	        
	    slide.getLayoutParams().width = ScrollWidth;
	    slide.getLayoutParams().height = slidehight;
	        
	    bar.getLayoutParams().height = barsize;
	    
	    ViewGroup.LayoutParams  tuneparams = buttonT.getLayoutParams();
	    ViewGroup.LayoutParams  playparams = buttonplay.getLayoutParams();
	    ViewGroup.LayoutParams  settparams = buttonsett.getLayoutParams();
	        
	    tuneparams.height = buttonhight;
	    tuneparams.width  = buttonhight;
	    playparams.height = buttonhight;
	    playparams.width  = buttonhight;
	    settparams.height = buttonhight;
	    settparams.width  = buttonhight;
	}
	
	public int getStatusBarHeight() { 
		int result = 0;
		// Looks up the platform status bar dimension by name; if the id is not found the result
		// stays 0 and the keyboard gets that height too.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) 
			result = getResources().getDimensionPixelSize(resourceId);
      	return result;
	} 
	
	
	private void initseekbars(){
		try 
		    {
		        rythmSeekbar = (SeekBar) findViewById(R.id.rythseekBar);
		        rythmSeekbar.setMax(100);
		        rythmSeekbar.setProgress(100);
		        
		        // Divisor below 100 so the rhythm reaches full volume before the slider end.
		        final int rythemdivider = 80;
		        rythemvolume = 1;
		        rythmSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		         @Override
		         public void onStopTrackingTouch(SeekBar seekBar) {
		         }
		         @Override
		         public void onStartTrackingTouch(SeekBar seekBar) {
				 }
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				
			        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
					float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					float volumemain = streamVolumeCurrent/streamVolumeMax;
					// Scales the slider by the current music stream fraction and caps at 1; with
					// the stream at 12 of 15 (0.8), progress 100 gives 100 * 0.8 / 80 = 1.0 and
					// progress 50 gives 0.5.
					float volume = (progress*volumemain)/rythemdivider;
					if(volume>1)volume=1;
					rythemvolume = volume;
					// Applies the new level to the stream from the last playfile start.
					rythempool.setVolume(rythemstreamid, rythemvolume, rythemvolume);
				}
		       });
		 }
		 catch(Exception e)
		 {
		     e.printStackTrace();
		 }
		 
		 try 
		    {
		        volumeSeekbar = (SeekBar) findViewById(R.id.seekBar);
		        // The slider range equals the system music stream steps, so progress is a stream
		        // index used as is.
		        volumeSeekbar.setMax(mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		        volumeSeekbar.setProgress(mgr.getStreamVolume(AudioManager.STREAM_MUSIC));

		        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		         @Override
		         public void onStopTrackingTouch(SeekBar seekBar) {
		         }
		         @Override
		         public void onStartTrackingTouch(SeekBar seekBar) {
		         }
		         @Override
		         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		             // Flags 0 change the system volume without showing the system volume panel.
		             mgr.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		         }
		       });
		 }
		 catch(Exception e)
		 {
		     e.printStackTrace();
		 }
	}


	public void backupsett(){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String s = sharedPref.getString("key_width", "180");
		// A stored width that is not a number makes parseInt throw here.
		WKeyWidth = Integer.parseInt(s);
		ScrollWidth = WKeyWidth*NumWk;
		settpress = sharedPref.getBoolean("pressenable", true);
		settlabel = sharedPref.getBoolean("preflabel", true);
		settscreen = sharedPref.getBoolean("prefscreen", true);
		
		if(settscreen)
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void updatesett(){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String s = sharedPref.getString("key_width", "180");
		WKeyWidth = Integer.parseInt(s);
		ScrollWidth = WKeyWidth*NumWk;
		settpress = sharedPref.getBoolean("pressenable", true);
		settlabel = sharedPref.getBoolean("preflabel", true);
		
		// Rebuilds before screen flags are applied so a changed key width or label setting shows
		// at once on resume.
		reloadappdraw();
		
		settscreen = sharedPref.getBoolean("prefscreen", true);
		if(settscreen)
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	

    private void PlayKey(int key){
    	float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Note volume follows the system music stream as a 0..1 fraction, e.g. 9 of 15 gives 0.6.
		float volume = streamVolumeCurrent/streamVolumeMax;
    	Log.i("delay test.............", "play sound");
       	// Priority 1, no loop; the rate from freqMap shifts the octave sample's pitch for this
       	// key, and getloaded picks which loaded sample the key uses.
       	soundpool.play(fmap.getloaded(key), volume, volume, 1, 0, freqMap.get(key));
    }
    
    
    private void loadsound(){
    	// Releases the previous set before loading the current tone's three octave samples.
    	if(oldtone!=-1)soundpool.unload(oldtone);
    	oldtone = mytone;
    	loadedc4 = soundpool.load(this,soundsMap4.get(mytone),1);
    	loadedc5 = soundpool.load(this,soundsMap5.get(mytone),1);
    	loadedc6 = soundpool.load(this,soundsMap6.get(mytone),1);
    	fmap.setloaded(loadedc4, loadedc5, loadedc6);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Stops the scroll view from taking horizontal drags as scrolling while keys are played.
    	scrollV.requestDisallowInterceptTouchEvent(true);
        int action = MotionEventCompat.getActionMasked(event);
        int pointerIndex = MotionEventCompat.getActionIndex(event);
        int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
        
        
    	float x = event.getX(pointerIndex), y = event.getY(pointerIndex);
        // White key i starts at i * WKeyWidth, so no white key below pos can contain x; e.g. x 500
        // with width 180 gives pos 2 and skips keys 0 and 1, while black keys at 22 and up are
        // still scanned.
        int pos = (int) x/WKeyWidth ;     
        for(int j = pos ; j < NumKeys;j++){
        	if(keyregarray[j].contains((int)x, (int)y)){
        		 switch (action) {
        	         case MotionEvent.ACTION_DOWN: 
        	         case MotionEvent.ACTION_POINTER_DOWN: {
        	        	 PlayKey(j);        
        	        	 lstpress = j;
        	        	 if(settpress)drawpress(j);
        	        	 // Records which key this pointer holds so moves and releases can tell
        	        	 // when it changes.
        	        	 activePointers[pointerId] = j;
        		         break;
        	         	}
        	         case MotionEvent.ACTION_UP: 
        	         case MotionEvent.ACTION_POINTER_UP: {
        	        	 if(settpress)drawup(j);
        	        	 activePointers[pointerId] = -1;
        		         break;  
        	         	}

        	         // A move event carries every pointer, so each is hit-tested and respons acts
        	         // only where a pointer's key changed.
        	         case MotionEvent.ACTION_MOVE: {
        	         	// find the key under every pointer and update it if it changed
        	         	int pointerCount = event.getPointerCount();
        	         	for (int i = 0; i < pointerCount; i++) {
        	         		float mx = event.getX(i), my = event.getY(i);
        	         		int mpos = (int) mx/WKeyWidth ;     
        	         	   	for(int n = mpos ; n < NumKeys;n++){
        	         	   		if(keyregarray[n].contains((int)mx, (int)my)){
        	         	   			respons(MotionEventCompat.getPointerId(event, i),n);
        	         	   			break;
        	         	   		}
        	         	   	}
        	         	} 
        		         break;
        
        	         	}
        	         default:
        		         break;  
            	}
        		
        	} 
        }
        // Consumes every touch so the ImageView keeps receiving the rest of the gesture.
        return true;
    }
    
    private void makeRegions(){
 
    	int bkw = BKeyW, bkh = BKeyH, keyw =WKeyWidth, keyh= KeyH;
    	float startx = 0,starty = 0, xspace = 0, whitebottom = keyh, blackbottom = bkh;
    	
    	
        // Outline shapes: 0 is a white key notched on its right, 1 notched on both sides, 2
        // notched on its left, 3 the black key rectangle, 4 an unnotched white key.
        Path[] path = new Path[5];
        for(int i=0; i<5; i++)path[i] = new Path();
        	
        // With no moveTo this outline starts at the origin; the notch at keyw - bkw/2 leaves room
        // for the right neighbour's black key above blackbottom.
        path[0].lineTo(startx,whitebottom);
        path[0].lineTo(keyw,whitebottom);
        path[0].lineTo(keyw,blackbottom);
        path[0].lineTo(keyw-bkw/2,blackbottom);
        path[0].lineTo(keyw-bkw/2,starty);
        path[0].close();
    	
        path[1].moveTo(keyw-(keyw-bkw/2), starty);
        path[1].lineTo(keyw-(keyw-bkw/2), blackbottom);
        path[1].lineTo(startx, blackbottom);
        path[1].lineTo(startx, whitebottom);
        path[1].lineTo(keyw, whitebottom);
        path[1].lineTo(keyw, blackbottom);
        path[1].lineTo(keyw-bkw/2, blackbottom);
        path[1].lineTo(keyw-bkw/2, starty);
        path[1].close();
        
        path[2].moveTo(keyw-(keyw-bkw/2), 0);
        path[2].lineTo(keyw-(keyw-bkw/2), blackbottom);
        path[2].lineTo(startx, blackbottom);
        path[2].lineTo(startx, whitebottom);
        path[2].lineTo(keyw, whitebottom);
        path[2].lineTo(keyw, starty);
        path[2].close();
        
        path[3].addRect(startx,starty,
        		startx+bkw,
        		starty+blackbottom,
    	Path.Direction.CCW);
        
        path[4].addRect(startx,starty,
        		startx+keyw,
        		starty+whitebottom,
    	Path.Direction.CCW);
        
        // Clip area covering the whole keyboard, so each Region holds exactly its path's pixels.
        Region r = new Region(0,0, ScrollWidth, (int)whitebottom);
    
     		
     	// Shape per white key: the pattern 0,1,2 then 0,1,1,2 follows the two- and three-black-key
     	// groups of an octave, with shape 4 for the last key.
     	int[] kt = {0,1,2,0,1,1,2,0,1,2,0,1,1,2,0,1,2,0,1,1,2,4};
     	// For white key i, 3 puts a black key centred on its left edge and -1 none; there are
     	// fifteen 3s, matching NumBk.
     	int[] bt = {-1,3,3,-1,3,3,3,-1,3,3,-1,3,3,3,-1,3,3,-1,3,3,3,-1};
     	    
     	        	
	   	for (int i=0; i<NumWk; i++) {
     		keyregarray[i] = new Region();
     		Path pathtmp = new Path();
     		pathtmp.addPath(path[kt[i]], xspace+(keyw*i), starty);
     		keyregarray[i].setPath(pathtmp, r);
     		
     	}
     	
     	int j=NumWk;
     	for (int i=0; i<bt.length;i++) {
     		if(bt[i]==-1)continue;
     		keyregarray[j] = new Region();
     		Path pathtmp = new Path();
     		// Black key over white key i spans keyw*i - bkw/2 onward; with width 180 and BKeyW
     		// 117, key i = 1 covers x 122 to 239, matching the notches cut in keys 0 and 1.
     		pathtmp.addPath(path[bt[i]], xspace+(keyw*i)-bkw/2, 0);
     		keyregarray[j].setPath(pathtmp, r);
     		j++;
     	}

		// Label box built from white key 0: top at 90% of the key height is used as the text
		// baseline, and other keys offset it by WKeyWidth * i.
		lab = keyregarray[0].getBounds();
		lab.top = (int) (lab.top + whitebottom*0.90);
		lab.bottom = (int) (lab.bottom - whitebottom*0.05);
		lab.right = (int) (lab.right - keyw*0.10);
		lab.left = (int) (lab.left + whitebottom*0.08);
		
    }
    
    
    private void resetdraw(){
    	// White keys first, then black keys on top, so the black rectangles cover the white keys'
    	// upper parts.
    	for(int i=0; i<NumWk;i++){
    		drawable_white.setBounds(keyregarray[i].getBounds());
        	drawable_white.draw(mycanvas);
        	if(settlabel)mycanvas.drawText(labst[i], lab.left+WKeyWidth*i, lab.top, paintlab);
        	if(fmap.tunechecked[i]) {
        		// Marks white keys whose fmap.tunechecked entry is set, drawn one key width above
        		// the key bottom.
        		mycanvas.drawText("O", lab.left+WKeyWidth*i, KeyH-WKeyWidth, paintlab);
        	}
    	}
    	
    	for(int i=NumWk;i<NumKeys;i++){
    		drawable_black.setBounds(keyregarray[i].getBounds());
    		drawable_black.draw(mycanvas);
    	}
    	
    	bitmap_keyboard = btmp;
        // Setting the bitmap is posted to the UI thread so the view is only touched there.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	iv.setImageBitmap(btmp);
                
            }
        });
}

    private void drawpress(int k){

        if(k<NumWk)
        {
        	drawable_white_press.setBounds(keyregarray[k].getBounds());
        	// The clip limits drawing to this key's notched outline, so the pressed image, whose
        	// bounds are the full rectangle, doesn't paint over the neighbouring black keys. The
        	// clip is restored afterwards.
        	mycanvas.save();
        	boolean b = mycanvas.clipPath(keyregarray[k].getBoundaryPath());
        	Log.i("canvasssssssssssss","clip = "+ b);
        	drawable_white_press.draw(mycanvas);
        	mycanvas.restore();
        	iv.setImageBitmap(bitmap_keyboard);
        }
        else{
        	// Black keys are rectangles drawn above the white keys, so they need no clip.
        	drawable_black_press.setBounds(keyregarray[k].getBounds());
        	drawable_black_press.draw(mycanvas);
        	// Resetting the same bitmap makes the ImageView show the changed pixels.
        	iv.setImageBitmap(bitmap_keyboard);
        }


    }
    
    
    private void drawup(int k){
    	if(k<NumWk){
    			drawable_white.setBounds(keyregarray[k].getBounds());
    			mycanvas.save();
    			// Clipped to the key outline so the released image does not cover neighbouring
    			// black keys; the label and tuning mark are redrawn because the key image painted
    			// over them.
    			mycanvas.clipPath(keyregarray[k].getBoundaryPath());
    			drawable_white.draw(mycanvas);
                if(settlabel)mycanvas.drawText(labst[k], lab.left+WKeyWidth*k, lab.top, paintlab);
            	if(fmap.tunechecked[k]) {
            		mycanvas.drawText("O", lab.left+WKeyWidth*k, KeyH-WKeyWidth, paintlab);
            	}
            	mycanvas.restore();
            	iv.setImageBitmap(bitmap_keyboard);
    	}	
    	else{
    			drawable_black.setBounds(keyregarray[k].getBounds());
    			drawable_black.draw(mycanvas);
            	iv.setImageBitmap(bitmap_keyboard);
    	}
    }
    


	/**
	 * Called per pointer during moves; acts only when the pointer already holds a key and it
	 * differs from n, e.g. a finger sliding from key 3 to key 4 plays 4, draws it pressed and
	 * redraws 3 released.
	 */
	public void respons(int p, int n){
    	 
		int old = activePointers[p];
		
    	if(old!=n & old!= -1){
    		 PlayKey(n);        
       	 	 lstpress = n;
    		if(settpress){
       	 		drawpress(n);
       	 		drawup(old);
    		}
       	 	activePointers[p] = n;
    	}
    	
    }

	public void tunning(View v){
	    dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.tune_dialog);
	    dialog.setCancelable(true);
	    final ListView tonelist = (ListView)dialog.findViewById(R.id.listview);
        final tuneAdapter tuneadapter = new tuneAdapter(this,tunename,tunechecked,true);
        tonelist.setAdapter(tuneadapter);
        tonelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	    	public void onItemClick(AdapterView parent, View view, int position, long id) {
        		// Stored in a field, so the OK button uses the last item clicked even from an
        		// earlier dialog opening.
        		lasttune = position;
        		// Position 0 returns to the default tuning by clearing every other choice.
        		if(lasttune==0){
        			resettunebox();
        			tuneadapter.setcheck(tunechecked);
                	tuneadapter.notifyDataSetChanged();
        		}else{
        			tunechecked[0] = false;
        			// Any other position toggles its entry; checktunebox then restores entry 0 if
        			// that left nothing checked.
        			tunechecked[lasttune] = !tunechecked[lasttune];
        			checktunebox();
        			tuneadapter.setcheck(tunechecked);
                	tuneadapter.notifyDataSetChanged();
        		}

	        }
        	});
         	
	    Button dialogButton = (Button) dialog.findViewById(R.id.button1);
	    dialogButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	if(lasttune==0){
			    	// The second argument is true only when the last pick was the default tuning.
			    	freqMap = fmap.getmap(tunechecked, true);
		    	}else{
		    		freqMap = fmap.getmap(tunechecked, false);
		    	}
		    	// Redraws so the tuning marks match the new choice.
		    	reloadappdraw();
		    	dialog.dismiss();
		    }
	    });
        
	 dialog.show();	
    }
    
    public void resettunebox(){
    	tunechecked[0] = true;
    	// Leaves only the default entry checked.
    	for(int i=1; i<tunechecked.length;i++)tunechecked[i] = false;
    }
    
    public void checktunebox(){

    	boolean nocheck = true;
    	for(int i=0; i<tunechecked.length;i++){
    		if(tunechecked[i])nocheck = false;
    	}
    		
    	if(nocheck) tunechecked[0] = true;
    }

    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs after onCreate and on return from the settings screen, rebuilding the keyboard each
    	// time the activity is shown.
    	updatesett();
    }
    
    @Override
    protected void onPause() {
      	if(playing){
      		// Stops the rhythm when the activity leaves the screen and resets the button to its
      		// play icon.
      		rythempool.stop(rythemstreamid);
      		playing = false;
      		buttonplay.setBackgroundResource(R.drawable.icon_play1);
      	}
        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	// Frees both pools and the player; after this no sound calls can be made.
    	mp.release();
    	soundpool.release();
    	rythempool.release();
        super.onDestroy();
    }

    public void playfile(View v){
    	if(playing==false){
    		Log.i("fileeeeeeeeeee","play");
    		// Loop -1 repeats the rhythm until stopped; each start opens a new stream id that
    		// later pause and volume calls use.
    		rythemstreamid = rythempool.play(rythemsoundid, rythemvolume, rythemvolume, 1, -1, 1f);
    		playing = true;
    		buttonplay.setBackgroundResource(R.drawable.icon_pause1);
    	}else {
    		Log.i("fileeeeeeeeeee","stop");
    		// Pauses the current stream; the next press starts a fresh stream instead of resuming
    		// this one.
    		rythempool.pause(rythemstreamid);
    		playing = false;
    		buttonplay.setBackgroundResource(R.drawable.icon_play1);
      	}
    }
   
    private void rateApp(){
    	// Opens the store page for this package; if no app handles the market scheme the exception
    	// shows a toast instead.
    	Uri uri = Uri.parse("market://details?id=" + getPackageName());
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    	try {
    		startActivity(goToMarket);
        	} catch (Exception e) {
        		Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        	}
    }
    
    public void settingbut(View v){
    	Intent intent = new Intent(this, Setting.class);
        // Changes made there are applied by updatesett when this activity resumes.
        startActivity(intent);
    }
}
