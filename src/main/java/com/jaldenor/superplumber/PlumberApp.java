/*
 * Holds the game's app-wide state and saves it in one private preferences file. On creation it
 * loads the player name, device id, tip flag and submit flag. On first launch it builds a
 * device-derived id and a default name and stores them. It also computes scale factors against a
 * 480x320 landscape base. The getters and setters save scene and level progress, star counts and
 * item counts through one shared editor, committing each write at once. Several keys are built
 * from the current scene and level fields, so setScene and setLevel must be called before
 * setLevelStars, setSceneProgress or saveSceneLevel.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaldenor.superplumber.bitmap.SoundManager;

import java.util.UUID;

public class PlumberApp extends Application {
	  /**
	   * Both are assigned only in onCreate, so every persistence method assumes onCreate has
	   * already run.
	   */
	  SharedPreferences prefs;
	    SharedPreferences.Editor prefsEditor;
	    int pendingValue;
	    /**
	     * Stored by showNameDialog so the click listener can decide what follows OK.
	     */
	    int nameDialogMode;
	    public int dialogState;
	    public static int resultCount;
	    Context context;
	    public String playerName;
	    public String phoneId;
	    public boolean tipEnabled;
	    public  boolean submitPending;
	    public  int level,scene;
	    EditText inputField;
	    Dialog dialog;
	    /**
	     * After onCreate, screenShortSide is never larger than screenLongSide, whatever the
	     * orientation.
	     */
	    public int screenShortSide,screenLongSide;
	    public float widthScale;
	    public float heightScale;
	    public float scale;
	    private final String prefsFileName="plumber.scr";
	    private final String nameKey="name";
	    private final String tipKey="tip";
	    private final String submitKey="submit";
	    private final String phoneIdKey="phoneid";
	    private final String pageSceneKey="PAGE_SCENE";
	    private final String pauseTimeKey="gamepausetime";
	    private final String helpTimesKey="gamehelptimes";
	    private final String refreshTimesKey="gamefreshtimes";
	    private final String fruitKey="djfruit";
	    private final String boomKey="djboom";
	    private final String clearKey="djclear";
	    
	    public static int NO_SELECTION = -1;

	    public int[] itemIds = new int[] {
	        16001, 16002, 16003, 16004, 16005, 16006
	    };
	    public int[] itemLimits = new int[] {
	        100, 100, 100, 100, 100, 100
	    };
	    public int columnCount = 9;

	    public final int pageCodeMenu = 0x65;
	    public final int pageCodeGame = 0x66;
	    public final int pageCodeResult = 0x67;
	    public final int pageCodeShop = 0x68;
	    public final int pageCodeHelp = 0x69;
	    public final int pageCodeRank = 0x6a;
	    public final int pageCodeExtra = 0x6b;
	    
	    public int sceneCounter=0;
	    
	    public final String source = "from";

	    public final int eventCodeA = 1008;
	    public final int eventCodeB = 1009;

	    /**
	     * The key joins scene and level, e.g. scene 2, level 7 gives "scene_2_7xingxingCount". It
	     * returns 0 when nothing was stored, and setLevelStars writes the same key from the
	     * current fields.
	     */
	    public int getLevelStars(int scene,int lv){
	    	return prefs.getInt("scene_"+scene+"_"+String.valueOf(lv)+"xingxingCount", 0);
	    }
	    public void saveName() {
	        prefsEditor.putString(nameKey, playerName);
	        prefsEditor.commit();
	    }
	    public void setLevel(int l){
	    	level=l;
	    }
	    public void saveSubmitPending() {
	        prefsEditor.putBoolean(submitKey, submitPending);
	        prefsEditor.commit();
	    }
	    public void setScene(int s){
	    	scene=s;
	    }
	    public int getLevel(){
	    	return level;
	    }
	    public void setPageScene(int page){
	    	prefsEditor.putInt(pageSceneKey, page);
	    	prefsEditor.commit();
	    }

	    public  int getScene(){
	    	return scene;
	    }
	    
	    /**
	     * The key uses the scene field, not a parameter, e.g. scene 3 writes "scene_3".
	     */
	    public void setSceneProgress(int l){
	    	prefsEditor.putInt("scene_"+scene, l);
	    	prefsEditor.commit();
	    }
	    
	    public int getPageScene(){
	    	return prefs.getInt(pageSceneKey,0);
	    }
	    public void setScene5Level(int l){
	    	prefsEditor.putInt("scene5_level", l);
	    	prefsEditor.commit();
	    }

	    public int getSceneProgress(){
	    	return prefs.getInt("scene_"+scene,0);
	    }
	    /**
	     * Reads the "scene_<s>tolevel" key that saveSceneLevel writes from the current scene and
	     * level, or 0 if never saved.
	     */
	    public int getSceneToLevel(int s){
	    	return prefs.getInt("scene_"+s+"tolevel", 0);
	    }
	    public int getScene5Level(){
	    	// Unlike the other getters, this defaults to 1, not 0.
	    	return prefs.getInt("scene5_level", 1);
	    }
	    public void setLevelStars(int c){
	    	// Commits the shared editor, so any edits still pending on it are committed too.
	    	prefsEditor.putInt("scene_"+scene+"_"+String.valueOf(level)+"xingxingCount", c).commit();
	    }
	    public void saveSceneLevel(){
	    	System.out.println("--\u573a\u666f--"+scene+"---\u5173\u5361--"+level);
	    	prefsEditor.putInt("scene_"+scene+"tolevel", level).commit();    
	    }
	    public void setSceneStars(int c){
	    	prefsEditor.putInt("scene_"+scene+"_xingxingCount", c).commit();
	    }

	    
	    /**
	     * The pause, help, refresh, fruit, boom and clear counters all default to 5 until first
	     * written.
	     */
	    public int getPauseTime() {
	        return prefs.getInt(pauseTimeKey, 5);
	    }
	    public int getSceneStars(int scene){
	    	return prefs.getInt("scene_"+scene+"_xingxingCount", 0);
	    }

	    public int getHelpTimes() {
	        return prefs.getInt(helpTimesKey, 5);
	    }

	    public void setPauseTime(int times) {
	        prefsEditor.putInt(pauseTimeKey, times);
	        prefsEditor.commit();
	    }

	    public int getRefreshTimes() {
	        return prefs.getInt(refreshTimesKey, 5);
	    }

	    public void setHelpTimes(int times) {
	        prefsEditor.putInt(helpTimesKey, times);
	        prefsEditor.commit();
	    }

	    public int getFruitCount() {
	        return prefs.getInt(fruitKey, 5);
	    }

	    public void setRefreshTimes(int times) {
	        prefsEditor.putInt(refreshTimesKey, times);
	        prefsEditor.commit();
	    }

	    public int getBoomCount() {
	        return prefs.getInt(boomKey, 5);
	    }

	    public void setFruitCount(int fruitCount) {
	        prefsEditor.putInt(fruitKey, fruitCount);
	        prefsEditor.commit();
	    }

	    public int getClearCount() {
	        return prefs.getInt(clearKey, 5);
	    }

	    public void setBoomCount(int boomCount) {
	        prefsEditor.putInt(boomKey, boomCount);
	        prefsEditor.commit();
	    }
	    
	    /**
	     * Stores true, so isFirstRun returns false until this has been called and true afterwards.
	     */
	    public void setFirstRunDone(){
	    	prefsEditor.putBoolean("game_is_first_run", true).commit();
	    }

	    public void setClearCount(int clearCount) {
	        prefsEditor.putInt(clearKey, clearCount);
	        prefsEditor.commit();
	    }
	    @Override
	    public void onCreate() {
	        super.onCreate();
	        SoundManager.init(this);
	        prefs = getApplicationContext().getSharedPreferences(prefsFileName, MODE_PRIVATE);
	        prefsEditor = prefs.edit();
	        playerName = prefs.getString(nameKey, getString(R.string.default_player_name));
	        // The literal "phoneid" is a sentinel meaning no id has been stored yet, which starts
	        // the first-launch branch below.
	        phoneId = prefs.getString(phoneIdKey, "phoneid");
	        tipEnabled = prefs.getBoolean(tipKey, true);
	        submitPending = prefs.getBoolean(submitKey, true);

	        if (phoneId.equals("phoneid")) {
	            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	            String tmDevice, tmSerial, androidId;
	            // Prefixing "" turns a null result into the text "null", so the hashCode calls
	            // below cannot throw on it.
	            tmDevice = "" + tm.getDeviceId();
	            tmSerial = "" + tm.getSimSerialNumber();
	            androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
	                    android.provider.Settings.Secure.ANDROID_ID);

	            // The high 64 bits are the ANDROID_ID hash. The low 64 bits hold the device id
	            // hash in the upper half and the SIM serial hash in the lower half. The mask stops
	            // sign extension, e.g. a serial hash of -1 fills only the low 32 bits instead of
	            // all 64.
	            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
	            phoneId = deviceUuid.toString();
	            // The default name gets the raw device id appended, so first-launch names differ
	            // per device.
	            playerName = getString(R.string.default_player_name) + tmDevice;

	            // A fresh editor commits the id and name together, so later launches skip this
	            // branch.
	            SharedPreferences.Editor editor = prefs.edit();
	            editor.putString(phoneIdKey, phoneId);
	            editor.putString(nameKey, playerName);
	            editor.commit();
	        }

	        DisplayMetrics metrics = getResources().getDisplayMetrics();
	        
	        // Sides are normalised so the smaller dimension is always the short side, whatever the
	        // orientation.
	        screenShortSide = metrics.heightPixels;
	        screenLongSide = metrics.widthPixels;
	        int temp=0;
	        if(screenShortSide>screenLongSide){
	        	temp=screenShortSide;
	        	screenShortSide=screenLongSide;
	        	screenLongSide=temp;
	        }        
	        // E.g. 1920x1080 gives widthScale 4.0 and heightScale 3.375, so scale is 3.375. Using
	        // the smaller ratio keeps the 480x320 layout inside both dimensions.
	        widthScale = screenLongSide / 480f;
	        heightScale=screenShortSide / 320f;
	    	if(widthScale<=heightScale){
	    		scale=widthScale;
	    	}else{
	    		scale=heightScale;
	    	}
	    }
	    public boolean isFirstRun(){
	    	return prefs.getBoolean("game_is_first_run", false);
	    }
	    
	    
	    /**
	     * One listener serves both buttons and is built with this app, so it can reach inputField,
	     * dialog and nameDialogMode.
	     */
	    private View.OnClickListener clickListener = new NameInputClickListener(this);

	    //the player's name: OK (tag 0) saves it and, in mode 1, opens the ranking; cancel (tag 1) closes
	    public void showNameDialog(Activity activity, int mode) {
	    	// Each call replaces context, inputField and dialog, so the listener always acts on
	    	// the most recently shown dialog.
	    	context = activity;
	    	nameDialogMode = mode;
	    	inputField = new EditText(activity);
	    	inputField.setText(playerName);
	    	LinearLayout layout = new LinearLayout(activity);
	    	layout.addView(inputField);
	    	for (int tag = 0; tag < 2; tag++) {
	    		Button button = new Button(activity);
	    		button.setText(tag == 0 ? android.R.string.ok : android.R.string.cancel);
	    		button.setTag(tag);
	    		button.setOnClickListener(clickListener);
	    		layout.addView(button);
	    	}
	    	dialog = new Dialog(activity);
	    	dialog.setContentView(layout);
	    	dialog.show();
	    }
}
