package com.jaldenor.superplumber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.jaldenor.superplumber.adapter.LevelMenuAdapter;

/**
 * Paged level grid for the current app.scene: 16 levels per page in 4 columns, with a dot
 * indicator per page.
 */
public class MenuActivity extends Activity {
	private MenuScrollLayout scrollLayout;
	private LinearLayout indicatorLayout;
	private ArrayList levelItems;
	private int levelCount = 0;
	private OnItemSelectedListener pageSelectListener = new MenuItemSelectListener(this);
	PlumberApp app;
	private DisplayMetrics metrics;
	private int paddingLeft;
	private int paddingRight;
	private ImageView titleImage;
	private SharedPreferences scores;
	private int star2Threshold;
	private int star3Threshold;

	/**
	 * Builds a resource name such as prefix + 3 and returns 0 when no drawable has that name.
	 */
	private int getLevelImageId(String prefix, int levelIndex) {
		return getResources().getIdentifier(String.format("%s%d", prefix, levelIndex), "drawable", getPackageName());
	}

	/**
	 * Shows the count left-aligned, always starting in the "hundred" slot. For example, 7 shows 7,
	 * 47 shows 4 and 7, and 347 shows 3, 4 and 7.
	 */
	private void showStarDigits(ImageView hundred, ImageView decade, ImageView digit, int sceneIndex) {
		int stars = app.getSceneStars(sceneIndex);
		if (stars < 10) {
			hundred.setBackgroundResource(getLevelImageId("img_bizhi", stars));
			hundred.setVisibility(View.VISIBLE);
			decade.setVisibility(View.GONE);
			digit.setVisibility(View.GONE);
		} else if (stars < 100) {
			int tens = stars / 10;
			int ones = stars % 10;
			hundred.setBackgroundResource(getLevelImageId("img_bizhi", tens));
			decade.setBackgroundResource(getLevelImageId("img_bizhi", ones));
			hundred.setVisibility(View.VISIBLE);
			decade.setVisibility(View.VISIBLE);
			digit.setVisibility(View.GONE);
		} else {
			int hundreds = stars / 100;
			int tens = (stars / 10) % 10;
			int ones = stars % 10;
			hundred.setBackgroundResource(getLevelImageId("img_bizhi", hundreds));
			decade.setBackgroundResource(getLevelImageId("img_bizhi", tens));
			digit.setBackgroundResource(getLevelImageId("img_bizhi", ones));
			hundred.setVisibility(View.VISIBLE);
			decade.setVisibility(View.VISIBLE);
			digit.setVisibility(View.VISIBLE);
		}
	}

	private int maxLevel = 0;

	public void loadLevels() {
		Map<String, ?> rawScores = scores.getAll();
		Set<String> levelStrings = rawScores.keySet();
		for (String levelString : levelStrings) {
			// Score keys are plain numbers for scene 1, such as "12", and "S-N" for other scenes,
			// such as "3-12". Scene matching reads one character, and the level starts at index 2.
			// maxLevel ends as the highest scored level.
			if (levelString != null
					&& ((app.scene >= 2 && levelString.indexOf("-") != -1 && app.scene == Integer.parseInt(levelString.substring(0, 1))) || (app.scene == 1 && levelString
							.indexOf("-") == -1))) {
				if ((app.scene >= 2 ? Integer.parseInt(levelString.substring(2)) : Integer.parseInt(levelString)) > maxLevel) {
					maxLevel = app.scene >= 2 ? Integer.parseInt(levelString.substring(2)) : Integer.parseInt(levelString);
				}
			}
		}

		if (app.scene == 3) {
			// Scene 3 pads to whole pages plus one extra. For maxLevel 20 that is (1 + 2) * 16 =
			// 48 slots.
			levelCount = ((maxLevel / 16) + 2) * 16;
		} else if (app.scene == 5) {
			// Scene 5 ignores stored scores and takes its progress from the app instead.
			maxLevel = app.getScene5Level();
			maxLevel--;
		}

		levelItems = new ArrayList();

		for (int i = 1; i < levelCount + 1; i++) {
			HashMap map = new HashMap();
			// Every level up to one past the highest scored is open. Later ones get an empty index
			// and star code 4.
			if (i <= maxLevel + 1) {
				int stars = scores.getInt(app.scene == 1 ? String.valueOf(i) : app.scene + "-" + i, 0);
				// With scene 1 thresholds, a score of 2000 gives 2 stars and 0 gives none.
				if (stars > 0 && stars < star2Threshold) {
					map.put("ivStar", 1);
				} else if (stars >= star2Threshold && stars < star3Threshold) {
					map.put("ivStar", 2);
				} else if (stars >= star3Threshold) {
					map.put("ivStar", 3);
				} else {
					map.put("ivStar", 0);
				}
				map.put("ivIndex", String.valueOf(i));
				map.put("ivMenuItem", R.drawable.ic_bg_scene_menu);
			} else {
				map.put("ivIndex", "");
				map.put("ivMenuItem", R.drawable.ic_bg_scene_menu);
				map.put("ivStar", 4);
			}
			map.put("tvMenuItem", String.valueOf(i));
			levelItems.add(map);
		}

		// 20 items make ceil(1.25) = 2 pages.
		int pageCount = (int) Math.ceil(levelItems.size() / 16f);

		for (int i = 0; i < pageCount; i++) {
			GridView grid = new GridView(this);
			grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			grid.setNumColumns(4);
			grid.setGravity(Gravity.CENTER);
			grid.setColumnWidth((int) (64 * metrics.density));
			grid.setPadding(paddingLeft, paddingTop, paddingRight, 0);
			LevelMenuAdapter adapter = new LevelMenuAdapter(this, levelItems, i);
			grid.setAdapter(adapter);
			grid.setVerticalSpacing((int) (3 * metrics.density));
			scrollLayout.addView(grid);

			ImageView tip = new ImageView(this);

			tip.setImageResource(R.drawable.dot);
			// The dot's id is the page index. onCreate uses findViewById(currentPage) to highlight
			// it.
			tip.setId(i);

			tip.setPadding(3, 3, 6, 0);

			indicatorLayout.addView(tip);
		}

	}

	private int paddingTop;

	/**
	 * Child 1 is the level number. Empty text marks a locked slot, so a click on it does nothing.
	 */
	public void onLevelSelected(ViewParent view) {
		TextView tvIndex = (TextView) ((RelativeLayout) view).getChildAt(1);
		String strIndex;
		int intIndex;

		if (!"".equals(tvIndex.getText())) {
			strIndex = String.valueOf(tvIndex.getText());
			intIndex = Integer.parseInt(strIndex);

			app.setLevel(intIndex);
			// Scenes other than 3, 4, 5 and 6 all use GameActivity.
			Intent levelIntent = new Intent(this, app.scene == 3 ? GameActivityScene3.class
					: app.scene == 4 ? GameActivityXmas.class : app.scene == 5 ? GameActivityScene5.class : app.scene == 6 ? GameActivityScene6.class : GameActivity.class);
			startActivity(levelIntent);
			finish();
		}
	}

	int currentPage;
	Dialog dialog;
	Handler handler = new MenuHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			app = (PlumberApp) getApplication();
			setContentView(R.layout.activity_menu);
			indicatorLayout = (LinearLayout) findViewById(R.id.menu_scroll_layout_indicator);
			titleImage = (ImageView) findViewById(R.id.menu_title_image);
			if (app.scene == 4) {
				titleImage.setBackgroundResource(getLevelImageId("img_scene_title", 4));
			} else if (app.scene == 5) {
				titleImage.setBackgroundResource(getLevelImageId("img_scene_title", 3));
			} else {
				titleImage.setBackgroundResource(getLevelImageId("img_scene_title", app.scene - 1));
			}

			scores = getSharedPreferences("score", MODE_PRIVATE);

			String levelName = "scene" + app.scene + "_level";

			// Count the levels defined as string resources for this scene
			while (getResources().getIdentifier(levelName + (levelCount + 1), "string", getPackageName()) != 0) {
				levelCount++;
			}

			metrics = getApplicationContext().getResources().getDisplayMetrics();
			// Centres a 350 dp by 200 dp area. For an 800x480 screen at density 1.5: left (800 -
			// 525) / 2 = 137, right 137 - 60 = 77, top (480 - 300) / 2 = 90.
			paddingLeft = (int) ((metrics.widthPixels - 350 * metrics.density) / 2);
			paddingTop = (int) ((metrics.heightPixels - 200 * metrics.density) / 2);
			paddingRight = (int) ((metrics.widthPixels - 350 * metrics.density) / 2 - 40 * metrics.density);
			scrollLayout = (MenuScrollLayout) findViewById(R.id.menu_scroll_layout);
			scrollLayout.setOnItemSelectedListener(pageSelectListener);

			if (app.scene == 4) {
				star2Threshold = 2700;
				star3Threshold = 5400;
			} else {
				star2Threshold = 1750;
				star3Threshold = 3500;
			}

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = getResources().openRawResource(R.drawable.ic_bg_scene);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			findViewById(R.id.menu_fl).setBackgroundDrawable(drawable);

			currentPage = app.getSceneProgress();

			loadLevels();
			showStarDigits((ImageView) findViewById(R.id.menu_star_hundred), (ImageView) findViewById(R.id.menu_star_decade),
					(ImageView) findViewById(R.id.menu_star_digit), app.scene);
			if (app.scene == 1) {
				findViewById(R.id.menu_score_star).setBackgroundResource(R.drawable.ic_icon_score);
				findViewById(R.id.menu_score_x).setBackgroundResource(R.drawable.ic_icon_x);
				findViewById(R.id.menu_score_sign).setBackgroundResource(R.drawable.ic_icon_badge);
			} else if (app.scene == 3) {
				findViewById(R.id.menu_score_star).setVisibility(View.GONE);
				findViewById(R.id.menu_score_x).setBackgroundResource(R.drawable.ic_icon_star);
				findViewById(R.id.menu_score_sign).setBackgroundResource(R.drawable.ic_icon_badge2);
			} else if (app.scene == 4) {
				findViewById(R.id.menu_score_star).setBackgroundResource(R.drawable.ic_icon_gift);
				findViewById(R.id.menu_score_x).setBackgroundResource(R.drawable.ic_icon_star);
				findViewById(R.id.menu_score_sign).setBackgroundResource(R.drawable.ic_icon_stars);
			}
			((ImageView) indicatorLayout.findViewById(currentPage)).setImageResource(R.drawable.dot_hl);
			scrollLayout.setCurScreen(currentPage);
		} catch (Exception e) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		if (scrollLayout != null) scrollLayout.removeAllViews();
		scrollLayout = null;
		if (indicatorLayout != null) indicatorLayout.removeAllViews();
		indicatorLayout = null;
		if (levelItems != null) levelItems.clear();
		levelItems = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back goes to SceneActivity explicitly and finishes this screen.
			startActivity(new Intent(this, SceneActivity.class));
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
