/*
 * Drives the UI of GameActivityScene6 by switching on each message's what code. The codes cover
 * result dialogs, the path animation, the timer display, drifting clouds, boosters, the pause
 * menu, restart and the next level. Cases 3 and 8 reschedule work themselves, forming loops with
 * SequenceTickRunnable and with each cloud. Case 2 must run before case 6 so that oldStars holds
 * the level's earlier rating.
 */
package com.jaldenor.superplumber;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.jaldenor.superplumber.adapter.ScaledGalleryAdapter;
import com.jaldenor.superplumber.bitmap.SoundManager;
import com.jaldenor.superplumber.tile.PipeView;
import com.jaldenor.superplumber.overlay.StageOverlayView;

import java.util.Iterator;
import java.util.Random;
import java.util.Stack;

class Scene6MessageHandler extends Handler {

    final GameActivityScene6 scene;

	Scene6MessageHandler(GameActivityScene6 scene) {
		super();

		this.scene = scene;
	}

	@Override
	public void handleMessage(Message msg) {

        TranslateAnimation anim;
        Random rand = new Random();
        ImageView cloud;
        Stack<int[]> temp;
        Iterator<int[]> it;

        switch (msg.what) {

            case 1:

                scene.gridView.setEnabled(false);
                scene.bonusEnabled = false;
                scene.resultDialog = new ResultDialogScene6(scene, R.style.DialogSlideAnim2);
                SoundManager.playSound(R.raw.sound_three);
                scene.resultDialog.show();

                break;

            case 2:

                scene.gridView.setEnabled(false);

                // Stars are read before saveScore so that case 6 can compare the earlier rating
                // with the new one.
                scene.oldStars = scene.plumberApp.getLevelStars(scene.plumberApp.scene, scene.plumberApp.level);

                scene.saveScore();
                scene.bonusEnabled = true;

                //Spin the preview four times
                RotateAnimation rotate = new RotateAnimation(0, 360 * 4, scene.previewImage.getWidth() / 2.0F, scene.previewImage.getHeight() / 2.0F);
                // The preview spins 1440 degrees in 1000 ms around its centre; fillAfter keeps the
                // final angle, and SceneAnimationListener starts the path sequence when the spin
                // ends.
                rotate.setDuration(1000);
                rotate.setFillAfter(true);
                rotate.setInterpolator(new AccelerateDecelerateInterpolator());
                rotate.setAnimationListener(new SceneAnimationListener(this));
                scene.previewImage.startAnimation(rotate);

                SoundManager.playMusic();
                SoundManager.playSound(R.raw.sound_init);

                break;

            case 3:

                // In each entry, index 1 is the grid child position and index 0 is negated before
                // it goes to playAnimation. Reposting tickRunnable 140 ms later advances to the
                // next depth.
                temp = (Stack<int[]>) scene.getTilesAtDepth(msg.arg1);
                it = temp.iterator();

                while (it.hasNext()) {
                    int[] value = it.next();
                    ((PipeView) scene.gridView.getChildAt(value[1])).playAnimation(-value[0]);
                }

                scene.handler.postDelayed(scene.tickRunnable, 140L);

                break;

            case 4:

                scene.timeBar.setProgress(scene.timeLeft);

                // An icon hides only when arg1 equals its exact value, so a tick that skips 3490,
                // 1740 or 0 leaves that icon visible.
                if (msg.arg1 == 3490) scene.timerIconThree.setVisibility(View.INVISIBLE);
                else if (msg.arg1 == 1740) scene.timerIconTwo.setVisibility(View.INVISIBLE);
                else if (msg.arg1 == 0) scene.timerIconOne.setVisibility(View.INVISIBLE);

                break;

            case 6:

                scene.resultDialog = new ResultDialogScene6(scene, R.style.DialogSlideAnim2);
                scene.resultDialog.show();

                scene.plumberApp.saveSceneLevel();

                int sceneStars = scene.plumberApp.getSceneStars(scene.plumberApp.scene);

                int num_stars;

                if (scene.levelScore > 0 && scene.levelScore < 1750) num_stars = 1;
                else if (scene.levelScore >= 1750 && scene.levelScore < 3500)
                    num_stars = 2;
                else if (scene.levelScore >= 3500) num_stars = 3;
                else num_stars = 0;

                // A level never loses stars: with oldStars 3 and a new 2, 3 is kept. The scene
                // total changes by the gain only; for example, sceneStars 10, oldStars 1 and a new
                // 3 give 3 + 9 = 12.
                num_stars = Math.max(num_stars, scene.oldStars);
                scene.plumberApp.setLevelStars(num_stars);
                scene.plumberApp.setSceneStars(num_stars + (sceneStars - scene.oldStars));

                break;

            case 7:

                // Starts the ten clouds with ids 1000 to 1009 and queues a case-8 message for each
                // after 2000 to 5999 ms, so they begin drifting at staggered times.
                for (int i = 0; i < 10; i++) {

                    ImageView iv = (ImageView) scene.pipeLayer.findViewById(1000 + i);
                    AnimationDrawable clouds = (AnimationDrawable) iv.getDrawable();
                    clouds.start();

                    Message m = scene.handler.obtainMessage();
                    m.what = 8;
                    m.arg1 = 1000 + i;
                    scene.handler.sendMessageDelayed(m, rand.nextInt(4000) + 2000);
                }

                break;

            case 8:

                cloud = (ImageView) scene.pipeLayer.findViewById(msg.arg1);

                int startx = rand.nextInt(GameActivityScene6.metrics.widthPixels);
                // The offsets are relative to the view. Each cloud rises from 20 dp past the
                // screen height to 90 dp and drifts sideways by −49 to +50 dp, the range of 50 −
                // nextInt(100).
                float endx = startx + (50 - rand.nextInt(100)) * GameActivityScene6.metrics.density;
                float starty = GameActivityScene6.metrics.heightPixels + 20 * GameActivityScene6.metrics.density;
                float endy = 90 * GameActivityScene6.metrics.density;

                anim = new TranslateAnimation(startx, endx, starty, endy);
                // Each flight lasts 4000 to 6999 ms. The message requeued for the same id fires
                // when the flight ends, so every cloud keeps relaunching on a fresh path.
                int speed = rand.nextInt(3000) + 4000;
                anim.setDuration(speed);
                Message m = scene.handler.obtainMessage();
                m.what = 8;
                m.arg1 = msg.arg1;
                cloud.startAnimation(anim);
                scene.handler.sendMessageDelayed(m, speed);

                break;

            case 9:

                scene.spinAnimation = (AnimationDrawable) scene.cursorView.getBackground();
                scene.spinAnimation.start();

                break;

            case 10005:

                // Integer division: a bonusScore of 25 shows 3, and 0 shows 1.
                scene.boosterButton.setText(String.valueOf(scene.bonusScore / 10 + 1));
                scene.boosterButton.setBackgroundResource(R.drawable.plu_addtime2);
                break;

            case 10006:

                scene.boosterButton.setText("");
                scene.boosterButton.setBackgroundResource(R.drawable.btn_game_pause);
                break;

            case 100000:

                // The level is incremented before loadLevel so the new tiles belong to the next
                // level, and the adapter is rebuilt from them before the timer restarts.
                scene.stopTimer();
                scene.levelScore = 5010;

                scene.plumberApp.level++;

                scene.loadLevel();

                scene.gridAdapter = new ScaledGalleryAdapter(scene, scene.tiles);
                scene.gridView.setAdapter(scene.gridAdapter);
                scene.startTimer();
                scene.resultDialog.dismiss();

                break;

            case 100001:

                // Adds 5 to the count and redraws the icon for it; returning here has the same
                // effect as break, since nothing follows the switch.
                switch (msg.arg1) {
                    case 16001:
                        scene.plumberApp.setPauseTime(scene.plumberApp.getPauseTime() + 5);
                        scene.boosterIcon.setBackgroundResource(scene.getDrawableId("img_daoju", scene.plumberApp.getPauseTime()));
                        return;
                    case 16002:
                        scene.plumberApp.setHelpTimes(scene.plumberApp.getHelpTimes() + 5);
                        scene.helpIcon.setBackgroundResource(scene.getDrawableId("img_daoju", scene.plumberApp.getHelpTimes()));
                        return;
                    default:
                        return;
                }

            case 200001:

                // A dialog is built only when none exists or the current one is hidden, so
                // repeated 200001 messages do not stack dialogs; none is shown while the activity
                // is finishing.
                if (scene.pauseDialog == null || !scene.pauseDialog.isShowing())
                    scene.pauseDialog = new GameMenuDialog(scene, R.style.DialogSlideAnim, scene.handler);
                if (scene.pauseDialog != null && !scene.pauseDialog.isShowing() && !scene.isFinishing())
                    scene.pauseDialog.show();

                break;

            case 200002:

                if (scene.pauseDialog != null && scene.pauseDialog.isShowing() && !scene.isFinishing()) {
                    scene.pauseDialog.cancel();
                    scene.pauseDialog = null;
                    scene.plumberApp.dialogState = 0;
                }

                break;

            case 200003:

                if (scene.pauseDialog != null && scene.pauseDialog.isShowing() && !scene.isFinishing()) {
                    scene.pauseDialog.cancel();
                    scene.pauseDialog = null;
                    scene.plumberApp.dialogState = 0;
                }

                // Restarts the level: removes overlay 2001 and the cursor, resets score, bonus,
                // selection, taps and stage, then reloads with a new adapter and timer.
                scene.stopTimer();
                StageOverlayView overlay = (StageOverlayView) scene.findViewById(2001);
                if (overlay != null) scene.boardLayout.removeView(overlay);
                if (scene.cursorView != null) {
                    scene.cursorView.clearAnimation();
                    scene.boardLayout.removeView(scene.cursorView);
                    scene.cursorView = null;
                }

                scene.levelScore = 5010;
                scene.bonusScore = 0;
                scene.lastSelection = -1;
                scene.tapCount = 0;
                scene.stage = 0;
                scene.loadLevel();

                scene.gridAdapter = new ScaledGalleryAdapter(scene, scene.tiles);
                scene.gridView.setAdapter(scene.gridAdapter);
                scene.startTimer();

                break;

            case 6666666:

                scene.boosterButton.setClickable(true);
                scene.helpButton.setClickable(true);

                break;

            default:
                break;
        }
	}
}
