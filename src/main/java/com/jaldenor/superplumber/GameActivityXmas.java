/*
 * Runs one level of a tile-rotation connection puzzle on an 8-column, 5-row grid of 40 tiles. The
 * grid is built from a comma-separated string resource chosen by the app's current scene and
 * level. Touches rotate tiles, and after each rotation checkAllTiles runs a depth-first search
 * from every type-5 tile toward the type-6 tile, so canConnect, extendPath and tracePath share
 * moveStack as the current path. A countdown timer runs only while gameState is 5; onPause stops
 * it and onResume restarts it. onClick handles the pause, restart, item and result-popup buttons.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaldenor.superplumber.bitmap.SoundManager;
import com.jaldenor.superplumber.tile.XmasTileView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;

/**
 * 该类表示游戏主场景
 * 
 */
public class GameActivityXmas extends Activity implements View.OnClickListener, View.OnTouchListener {

    PlumberApp app;

    public int score;
    public int bonusScore;
    /**
     * Board indexes of the tiles read as 5 from the level string, filled by loadLevelTiles and
     * searched from in checkAllTiles.
     */
    private List bonusTileIndexes;
    /**
     * Index of the tile read as 6; every search path ends here, and with several such tiles the
     * last one wins.
     */
    private int targetIndex;
    
    /** 游戏状态*/
    public int gameState;
    /**
     * Current search path as int[2] entries of {offset taken, tile index}, so the index slot
     * doubles as the visited set for one path.
     */
    public Stack moveStack;
    /**
     * Bitmap values are recycled in onDestroy before the map is dropped.
     */
    public HashMap bitmapCache;

    /**
     * Pixel origin of the grid's top-left cell, computed once in onCreate and used for both
     * hit-testing and tile placement.
     */
    private int boardX;
    private int boardY;

    private SharedPreferences scorePrefs;
    private SharedPreferences.Editor scoreEditor;

    public DisplayMetrics displayMetrics;

    /**
     * Row-major grid: index = row * 8 + column, so an offset of -8/+8 moves one row up/down and
     * -1/+1 one column left/right.
     */
    public XmasTileView[] tiles = new XmasTileView[40];

    /**Handler Message 常数*/
    private final int messageMenu    = 200001;  // Pause Menu
    private final int messageResume     = 200002;
    private final int messageRestart  = 200003;
    
    BonusDialog popup;

    ProgressBar progressBar;
    ImageView firstStar,secondStar,thirdStar;
    
    private ImageView sceneImage;
    /** 关卡数字，从高位到低位*/
    private ImageView levelHundredsView,levelTensView,levelOnesView;
    ImageView itemOneIcon,itemTwoIcon;
    Button itemOneButton;
    ImageButton itemTwoButton;
    
    private ImageButton pauseButton;
    /** 窗口是否有焦点*/
    public boolean hasFocus = true;

    public RelativeLayout container;
    public RelativeLayout boardLayout;

    int oldStars;
    Dialog pauseDialog;

    private Timer countdownTimer;
    int timeLeft;

    Handler handler = new GameActivityXmasHandler(this);

    /**
     * Builds a drawable name from prefix and number, e.g. ("img_daoju", 3) gives "img_daoju3", and
     * looks up its id; getIdentifier returns 0 when no such drawable exists.
     */
    int getDrawableId(String name, int num)
    {
        return getResources().getIdentifier(String.format("%s%d", name, num), "drawable", getPackageName());
    }

    public GameActivityXmas()
    {
    }
    
    /**
     * Tries to step from tile i by offset j: it fails if the neighbour has no opening back toward
     * i, succeeds at once on the target, and otherwise fails if the neighbour is already on the
     * path, or pushes it and recurses through tracePath.
     */
    private boolean extendPath(int i, int j)
  {
  	boolean flag;
  	if(canConnect(i, j))
  	{
  		int k = i + j;
  		if(k == targetIndex)
  		{
  			int ai[] = new int[2];
  			ai[0] = j;
  			ai[1] = k;
  			moveStack.addElement(ai);
  			flag = true;
  			return flag;
  		} else
  		{
  			Iterator iterator = moveStack.iterator();
  			int ai1[];
  			boolean flag1 = false;
  			while(iterator.hasNext())
  			{
  				ai1 = (int[])iterator.next();
  				// The neighbour already lies on the current path, so stepping there would loop;
  				// this makes the search end.
  				if(ai1[1] == k)
  				{
  					flag1 = true;
  					break;
  				}
  			}
  			if(!flag1)
  			{
  				int ai2[] = new int[2];
  				ai2[0] = j;
  				ai2[1] = k;
  				moveStack.addElement(ai2);
  				flag = tracePath(k);
  			} else
  			{
  				flag = false;
  			}
  		}
  	} else
  	{
  		flag = false;
  	}
  	return flag;
  }

  /**
   * Returns whether the neighbour at i + j has an opening facing back toward i. Each list holds
   * exactly the types whose offset list in tracePath contains -j; for example, moving up (-8)
   * needs a neighbour that opens down (+8).
   */
  private boolean canConnect(int i, int j)
  {
  	boolean flag;
  	// Rejects steps off the top or bottom of the 40-cell board; row changes need no other check.
  	if(i + j < 0 || i + j >= 40)
  	{
  		flag = false;
  		return flag;
  	}
  	int ai[] = null;
  	switch(j)
  	{
  	case -8: 
  		ai = new int[]{
  			11, 23, 22, 31, 33, 34, 41, 54
  		};
  		break;

  	case 8:
  		ai = new int[]{
  			11, 21, 24, 32, 33, 31, 41, 52
  		};
  		break;

  	case -1: 
  		// Column 0 has no left neighbour; without this check i - 1 would wrap to the previous
  		// row's last column.
  		if(i % 8 == 0)
  		{
  			flag = false;
  			return flag;
  		}
  		ai = new int[]{
  			12, 21, 22, 32, 33, 34, 41, 53
  		};
  		break;

  	case 1:
  		// Column 7 has no right neighbour, since i + 1 would wrap to the next row's first column.
  		if(i % 8 == 7)
  		{
  			flag = false;
  			return flag;
  		}
  		ai = new int[]{
  			12, 24, 23, 32, 31, 34, 41, 51
  		};
  		break;
  	}
  	// binarySearch needs a sorted array, and several lists (such as the +8 list) are not written
  	// in order.
  	Arrays.sort(ai);
  	flag = Arrays.binarySearch(ai, tiles[i + j].tileType) >= 0;
  	return flag;
  }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        try
        {
            // Window features must be requested before setContentView, which comes later in this
            // block.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
            app = (PlumberApp)getApplicationContext();
            scorePrefs = getSharedPreferences("score", MODE_PRIVATE);
            scoreEditor = scorePrefs.edit();

            // set your view
            setContentView(R.layout.map_trolley);

            displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

            // Centres a 400dp-wide board (8 cells of 50dp) and shifts it 6dp right; e.g. 1280 px
            // width at density 2 gives (1280 - 800) / 2 + 12 = 252.
            boardX = (int)( (displayMetrics.widthPixels - 400 * displayMetrics.density) / 2 + 6 * displayMetrics.density);
            // Centres a 250dp-high board (5 rows of 50dp); e.g. 720 px height at density 2 gives
            // (720 - 500) / 2 = 110.
            boardY = (int)((displayMetrics.heightPixels - 250 * displayMetrics.density) / 2);
            container = (RelativeLayout)findViewById(R.id.map);
            boardLayout = (RelativeLayout)findViewById(R.id.pillar_map);
            boardLayout.setOnTouchListener(this);

            bonusTileIndexes = new ArrayList();
            moveStack = new Stack();
            bitmapCache = new HashMap();

            pauseButton = (ImageButton)findViewById(R.id.pause_button);
            pauseButton.setOnClickListener(this);
            ((ImageButton)findViewById(R.id.resume_button)).setOnClickListener(this);
            itemOneButton = (Button)findViewById(R.id.item_one_button);
            itemOneButton.setOnClickListener(this);
            itemTwoButton = (ImageButton)findViewById(R.id.item_two_button);
            itemTwoButton.setOnClickListener(this);
            itemOneIcon   = (ImageView)findViewById(R.id.item_icon_one);
            itemOneIcon.setBackgroundResource(getDrawableId("img_daoju", app.getPauseTime()));
            itemTwoIcon   = (ImageView)findViewById(R.id.item_icon_two);
            itemTwoIcon.setBackgroundResource(getDrawableId("img_daoju", app.getHelpTimes()));
            sceneImage = (ImageView)findViewById(R.id.scene_image);
            sceneImage.setBackgroundResource(getDrawableId("img_bizhi", app.scene));

            levelHundredsView = (ImageView)findViewById(R.id.level_hundreds);
            levelTensView  = (ImageView)findViewById(R.id.level_tens);
            levelOnesView    = (ImageView)findViewById(R.id.level_ones);

            firstStar = (ImageView)findViewById(R.id.first_star);
            secondStar = (ImageView)findViewById(R.id.second_star);
            thirdStar = (ImageView)findViewById(R.id.third_star);
            progressBar  = (ProgressBar)findViewById(R.id.coin_progress);
            
            startLevel();
        }
        catch(Exception e)
        {
            // Any failure while building the screen, including a missing view or level resource,
            // sends the player to MainActivity and closes this screen.
            e.printStackTrace();
            startActivity(new Intent(this, MainActivity.class));

            finish();
        }
    }

    /**
     * 消除所有map消息和其它状态
     */
    final void startLevel()
    {
        // Resets stars, progress, score and timer, then rebuilds the board; used for the first
        // start, restart, retry and next level.
        firstStar.setVisibility(View.VISIBLE);
        secondStar.setVisibility(View.VISIBLE);
        thirdStar.setVisibility(View.VISIBLE);
        progressBar.setMax(5000);
        progressBar.setProgress(5000);
        // Countdown and score both start at 5010 while the progress bar's maximum is 5000.
        timeLeft = 5010;

        updateLevelDigits();

        findViewById(R.id.resume_button).setEnabled(true);
        findViewById(R.id.resume_button).setBackgroundResource(R.drawable.button);
		
		// Stopping first makes sure a restart never leaves two timers running.
		stopTimer();
        score = 5010;
        bonusScore  = 0;
        // While loading, gameState is 4, so touches and checkAllTiles are ignored until it becomes
        // 5.
        gameState = 4;
		
        loadLevelTiles();
        startTimer();
        
        gameState = 5;
        
        // Evaluates the freshly loaded board, so tiles that are already connected animate at once.
        checkAllTiles();
    }

    /**
     * Shows app.level as 1 to 3 digit images, filling the views left to right and hiding unused
     * ones; e.g. 42 shows 4 in the hundreds view and 2 in the tens view, and 123 shows 1, 2, 3.
     */
    private void updateLevelDigits()
    {
        int level = app.level;

        if (level < 10)
        {
            levelHundredsView.setVisibility(View.VISIBLE);
            levelHundredsView.setBackgroundResource(getDrawableId("img_bizhi", level));
            levelTensView.setVisibility(View.GONE);
            levelOnesView.setVisibility(View.GONE);
        }
        else if (level < 100)
        {
            int hundreds = level / 10;
            int tens   = level % 10;
            levelHundredsView.setVisibility(View.VISIBLE);
            levelTensView.setVisibility(View.VISIBLE);
            levelHundredsView.setBackgroundResource(getDrawableId("img_bizhi", hundreds));
            levelTensView.setBackgroundResource(getDrawableId("img_bizhi", tens));
            levelOnesView.setVisibility(View.GONE);
        }
        else
        {
            int hundreds2 = level / 100;
            int tens2   = (level % 100) / 10;
            int ones      = level % 10;
            levelHundredsView.setVisibility(View.VISIBLE);
            levelTensView.setVisibility(View.VISIBLE);
            levelOnesView.setVisibility(View.VISIBLE);
            levelHundredsView.setBackgroundResource(getDrawableId("img_bizhi", hundreds2));
            levelTensView.setBackgroundResource(getDrawableId("img_bizhi", tens2));
            levelOnesView.setBackgroundResource(getDrawableId("img_bizhi", ones));
        }
    }

    /**
     * Clears the board and creates one tile per cell from the level string, noting the type-5
     * cells and the type-6 target.
     */
    private void loadLevelTiles()
    {
    	
        // 移出所有View
        boardLayout.removeAllViews();
        bonusTileIndexes.clear();

        int i;

        // The string resource is named from scene and level, e.g. scene 2, level 5 gives
        // "scene2_level5".
        String[] currLevelArr = getString(getResources().getIdentifier("scene" + app.scene + "_level" + app.level, "string", getPackageName())).split(",");

        for(i = 0; i < 40; ++i)
        {
            // Blank entries are stored as "0" in place, so later neighbour checks can parse
            // earlier cells directly.
            if(currLevelArr[i] == null || "".equals(currLevelArr[i].trim()))
            {
                currLevelArr[i] = "0";
            }

            int num = Integer.parseInt(currLevelArr[i]);

            XmasTileView tile = new  XmasTileView(this,num);
            // 添加练子view
            boardLayout.addView(tile);
            Point pos = getTilePosition(i);
            // Tiles are positioned through their top and left padding, not through layout
            // parameters.
            tile.setPadding(pos.x, pos.y, 0, 0);

            tiles[i] = tile;
				
				if(num == 6)
        		{//球头的view根据相邻格子构建
	        		// Counts the non-zero orthogonal neighbours of the target to choose its
	        		// variant. Cells below and to the right are not yet normalised, so they also
	        		// need the blank check.
	        		int sums=4;
						if( (i+8>=40) || "".equals(currLevelArr[i+8].trim()) || Integer.parseInt(currLevelArr[i+8])==0 )sums--;
						if( (i-8<0) || Integer.parseInt(currLevelArr[i-8])==0 )sums--;
						if( (i%8==0)  || Integer.parseInt(currLevelArr[i-1])==0 )sums--;
						if( (i%8==7) || "".equals(currLevelArr[i+1].trim()) || Integer.parseInt(currLevelArr[i+1])==0 )sums--;
						// A single connected neighbour is stored as 5 before pickVariant is
						// called.
						if(sums==1) sums=5; //球头
						tile.tileType=XmasTileView.pickVariant(sums);
						tile.rebuildViews();
	
						targetIndex = i;
				}
            else if(num == 5)
            {
                // 为金点建立索引
                bonusTileIndexes.add(i);
            }
        }
    }

    /**
     * 停止game timer
     */
    final void stopTimer()
    {
        // Nulling the timer lets onResume tell that it must create a new one.
        if(countdownTimer != null)
        {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Maps a touch point to a cell index, or -1 when the point is on or outside the board edge;
     * e.g. at density 2 with origin (252, 110), the point (400, 300) gives column 1, row 1, index
     * 9.
     */
    public int getTileIndexAt(Point touchPos)
    {
				if(touchPos.x<=boardX || touchPos.x>=boardX+400*displayMetrics.density 
					|| touchPos.y<=boardY || touchPos.y>=boardY + 250*displayMetrics.density)  return -1;
	    	int col=(int)((touchPos.x-boardX)/(50*displayMetrics.density));
	    	int row=(int)((touchPos.y-boardY)/(50*displayMetrics.density));
	    	return (row)*8+col;
    }

    public void startTimer()
    {
        // start game timer
        countdownTimer = new XmasTimer(this);
        XmasTimerTask task = new XmasTimerTask(this);
        // Runs the task immediately and then every 100 ms.
        countdownTimer.schedule(task, 0, 100);
    }


    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            // Pausing is delegated to the handler through messageMenu.
            case R.id.pause_button:
                handler.sendEmptyMessage(messageMenu);
                break;
            case R.id.resume_button:
            { //reset button and restart current level
                startLevel();
                break;
            }
            // The popup ids (retry, back to menu, next level) are only clicked while popup is set,
            // and each dismisses and clears it first.
            case R.id.fenxiang:
            {//再试一次
                popup.dismiss();
                popup = null;
                startLevel();
                
                break;
            }
            case R.id.qu_fanhui:
            {
                popup.dismiss();
                popup = null;
                startActivity(new Intent(GameActivityXmas.this, MenuActivity.class));
                
                finish();
                break;
            }
            case R.id.qu_chaoguo:
            {//下一关
                popup.dismiss();
                popup = null;
                // check if there is another level
                int nextLevelID = getResources().getIdentifier("scene" + app.scene + "_level" + (app.level + 1), "string", getPackageName());
                // A 0 id means no string resource exists for the next level, so the scene ends and
                // SceneActivity opens instead.
                if(nextLevelID == 0)
                {
                    // return to scene
                    startActivity(new Intent(GameActivityXmas.this, SceneActivity.class));
                    
                    finish();
                }
                else
                {
                    // go to next level
                    app.level += 1;
                    startLevel();
                }
                break;
            }
            case R.id.item_one_button:
            {
                // 查看是否有道具
                if (app.getPauseTime() > 0)
                {
                    bonusScore += 200;
                    app.setPauseTime(app.getPauseTime() - 1);
                    itemOneIcon.setBackgroundResource(getDrawableId("img_daoju", app.getPauseTime()));
                }
                else
                {//到界面buy coins
                    startActivity(new Intent(GameActivityXmas.this, GetCoinActivity.class));
                }
                break;
            }

            case R.id.item_two_button:
            {
                if (app.getHelpTimes() > 0)
                {
                    Intent intent2 = new Intent(GameActivityXmas.this,WebViewActivity.class);
                    String language=(getResources().getConfiguration().locale).getCountry();
                    String lan = "";
                    System.out.println(language + " ------ language");
                    // Country "CN" maps to language code "1" and every other country to "2".
                    if(language.equals("CN")){
                       //返回中文
                        lan="1";
                        System.out.println("i am Chinese odododo");

                    }else{
                       //返回英文
                        lan="2";
                      System.out.println("i am other language sisieiei");
                    }
                    int game2 = 3;
                    String urle = getResources().getString(R.string.purchase_url);
                    // Fills the purchase_url format with the language code and "3_" plus the
                    // level, e.g. level 7 gives "3_7".
                    String str = String.format(urle,lan,game2+"_"+app.level);
                    intent2.putExtra("url",str);
                    System.out.println(str);
                    intent2.putExtra("title", getResources().getString(R.string.help_to_solve));
                    startActivity(intent2);
                    // The help count is spent after the web page starts, and the icon is refreshed
                    // to the new count.
                    app.setHelpTimes(app.getHelpTimes() - 1);
                    itemTwoIcon.setBackgroundResource(getDrawableId("img_daoju", app.getHelpTimes()));
                }
                else
                {
                    //到界面buy coins
                    startActivity(new Intent(GameActivityXmas.this, GetCoinActivity.class));
                }
                break;
            }
        }
    }

    /**
     * Only ACTION_DOWN while gameState is 5 rotates a tile and re-checks the board.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // 如果在运行的话
        if (gameState == 5)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                float _xPos = event.getX();
                float _yPos = event.getY();

                Point pos = new Point((int)_xPos, (int)_yPos);
                int index = getTileIndexAt(pos);

                if(index > -1)
                {
                    tiles[index].rotate();
                    SoundManager.playSound(R.raw.map_weird);
                    checkAllTiles();
                }
            }
        }
      // Returning false leaves the event unconsumed, so the view does not receive the rest of that
      // gesture.
      return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
    }

    /**
     * Inverse of getTileIndexAt: returns the pixel position of a cell's top-left corner, or (0, 0)
     * for a negative index.
     */
    public Point getTilePosition(int i)
    {
    	Point point;
    	if(i >= 0)
    	{
	    	int col=(int)(boardX+(i%8)*50*displayMetrics.density);
	    	int row=(int)(boardY+(i/8)*50*displayMetrics.density);
	    	point=new Point(col,row);
    	}else
    	{
    		point=new Point(0, 0);
    	}
    	return point;
    }

    /**
     * Tries each opening of tile i in order through extendPath. If none reaches the target, it
     * pops tile i's own entry, which its caller pushed, so that the stack again holds only the
     * path before i.
     */
    public boolean tracePath(int i)
  {
  	int ai[] = null;
  	switch(tiles[i].tileType)
  	{
  //转角
  	case 21: 
  		ai = new int[]{-8, 1};
  		break;
  	case 22: 
  		ai = new int[]{1, 8};
  		break;
  	case 23: 
  		ai = new int[]{-1, 8};
  		break;
  	case 24: 
  		ai = new int[]{-8, -1};
  		break;
  //横向的
  	case 12: 
  		ai = new int[]{-1, 1};
  		break;
  //竖向的
  	case 11: 
  		ai = new int[]{-8, 8};
  		break;
  //丁字
  	case 31: 
  		ai = new int[]{-8, -1, 8};
  		break;
  	case 32: 
  		ai = new int[]{-8, -1, 1};
  		break;
  	case 33: 
  		ai = new int[]{-8, 1, 8};
  		break;
 
  	case 34: 
  		ai = new int[]{-1, 1, 8};
  		break;
  //十字
  case 41: 
	ai = new int[]{-8, -1, 1, 8};
  	break;
  //球
  case 51: 
  		ai = new int[]{-1};
  		break;
  //球
  case 52: 
  		ai = new int[]{-8};
  		break;
   //球
  case 53: 
  		ai = new int[]{1};
  		break;
   //球
  case 54: 
  		ai = new int[]{8};
  		break;
  	}
  	// Type codes with no case leave ai null, so such a tile is a dead end and is popped at once.
  	if(ai != null)
  	{
  		int j = ai.length;
  		for(int k = 0; k < j; k++)
  		{
  			int l = ai[k];
  			if(extendPath(i, l))
  				return true;
  		}

  	}
  	moveStack.pop();
  	return false;
  }
  
    /**
     * 检查是否全亮
     */
  public void checkAllTiles()
  {
    	// Skips checks while a level is loading or after it has finished.
    	if(gameState != 5)
    		return;
    	int solved = 0;
    	int k=bonusTileIndexes.size();
    	for(int j=0;j<k;j++){
    		int i = ((Integer)bonusTileIndexes.get(j)).intValue();
			XmasTileView tile = tiles[i];
    		// Each search starts with a stack holding only the source tile, so that tile counts as
    		// visited.
    		moveStack.clear();
    		int ai[] = new int[2];
    		ai[1] = i;
    		moveStack.addElement(ai);
    		if(tracePath(i)){
    			solved++;
	            tile.startAnimation();
	        }else
    			tile.stopAnimation();
    	}
    	
    	// Every source tile reached the target, so the level ends: message 2 goes to the handler
    	// and the timer stops. A level with no type-5 tiles ends here at once, since 0 == 0.
    	if (solved==k)
    	{
    		gameState=1;
            handler.sendEmptyMessage(2);
            stopTimer();
    	}
    	
    }

    /**
     * 保存 game progress
     */
    public void saveProgress()
    {
        // Best scores are stored under "scene-level" keys, e.g. "2-5".
        int oldScore = scorePrefs.getInt(app.scene+"-"+app.level, 0);
        // Writes when the new score is higher or no score was stored, then flags the result for
        // submission.
        if (score > oldScore || oldScore == 0)
        {
            scoreEditor.putInt(app.scene+"-"+app.level, score);
            scoreEditor.commit();
            app.submitPending = true;
            app.saveSubmitPending();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key always opens the quit dialog instead of being passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            app.dialogState = 10009;
            showQuitDialog();
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showQuitDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.return_to_title)
                .setMessage(R.string.return_to_title_message)
                .setPositiveButton(R.string.button_ok, new XmasExitToMenuListener(this))
                .setNegativeButton(R.string.button_cancel, new ResetScoreListener(this))
                .create();
        // Outside touches and the back key cannot close the dialog, so one of its two buttons must
        // be chosen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    

    @Override
    protected void onDestroy()
    {
        if (bitmapCache != null)
        {
            Set keySet = bitmapCache.keySet();
            Iterator i = keySet.iterator();
            while(i.hasNext())
            {
                Bitmap bmp = (Bitmap)bitmapCache.get(i.next());
                // Skips null and already recycled bitmaps.
                if (bmp != null && !bmp.isRecycled())
                {
                    bmp.recycle();
                }
            }
            bitmapCache.clear();
            bitmapCache = null;
        }

        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onResume()
    {
        // The timer is rebuilt only when a level is running and onPause removed the old one.
        if(gameState == 5 && countdownTimer == null)
        {
            startTimer();
            
            // Item buttons are made clickable again only when their counts are above zero.
            if (app.getPauseTime() > 0)
            {
            	itemOneButton.setClickable(true);
                itemOneIcon.setBackgroundResource(getDrawableId("img_daoju", app.getPauseTime()));
            }
            if (app.getHelpTimes() > 0)
            {
                itemTwoButton.setClickable(true);
                itemTwoIcon.setBackgroundResource(getDrawableId("img_daoju", app.getHelpTimes()));
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // The countdown stops whenever the screen loses the foreground during play.
        if(gameState == 5)
            stopTimer();
        
        SoundManager.pauseMusic();
        
        
        // The menu message is skipped while the quit dialog is open or the result popup is
        // showing.
        if (app.dialogState != 10009 &&
            (popup == null || !popup.isShowing()))
        {
            // Both branches send messageMenu; this one first cancels and drops the pause dialog
            // that is already showing.
            if (pauseDialog != null && pauseDialog.isShowing())
            {//暂停引起
                pauseDialog.cancel();
                pauseDialog = null;
                handler.sendEmptyMessage(messageMenu);
            }
            else
            {
                handler.sendEmptyMessage(messageMenu);
            }
        }
        super.onPause();
    }
}
