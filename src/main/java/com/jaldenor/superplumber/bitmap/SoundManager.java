/*
 * Keeps process-wide audio state in static fields, so init must run before the other methods. It
 * stores the context, builds one MediaPlayer for the flow track and a SoundPool preloaded with
 * five effects, then restores the on/off flag from the "sound" preferences. playSound and
 * playMusic check that flag, and setSoundEnabled writes it back under the same key so it survives
 * restarts.
 */
package com.jaldenor.superplumber.bitmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.jaldenor.superplumber.R;

import java.util.HashMap;
import java.util.Map;

public class SoundManager
{
    private static MediaPlayer music;
    /**
     * Maps a raw resource id, as callers pass it, to the id SoundPool returned when it loaded that
     * resource.
     */
    private static Map soundIds;
    private static SoundPool soundPool;
    private static boolean soundEnabled = true;
    private static Context context;

    public static void pauseMusic()
    {
        if (music != null && music.isPlaying())
        {
            music.pause();
            // Rewinding after the pause makes the next playMusic start the track from the
            // beginning.
            music.seekTo(0);
        }
    }

    public static void playSound(int soundNameId)
    {
        if (soundEnabled)
        {
            // An id that was never loaded gives null here, so the call plays nothing.
            Integer soundId = (Integer)soundIds.get(soundNameId);
            if (soundId != null)
            {
                // Plays at full volume on both channels, with priority 1, no loop and normal rate.
                soundPool.play(soundId.intValue(), 1.0F, 1.0F, 1, 0, 1.0F);
            }
        }
    }

    public static void init(Context c)
    {
        context = c;
        loadMusic();
        loadSounds();
        SharedPreferences settings = context.getSharedPreferences("sound", Context.MODE_PRIVATE);
        soundEnabled = settings.getBoolean("sound", true);
    }

    public static void setSoundEnabled(boolean value)
    {
        soundEnabled = value;
        SharedPreferences settings = context.getSharedPreferences("sound", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("sound", value);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    public static void playMusic()
    {
        if (soundEnabled && music != null)
        {
            music.start();
        }
    }

    public static boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    private static void loadSounds()
    {
        // At most 12 effects can sound at once.
        soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap();
        soundIds.put(Integer.valueOf(R.raw.sound_two), Integer.valueOf(soundPool.load(context, R.raw.sound_two, 1)));
        soundIds.put(Integer.valueOf(R.raw.sound_init), Integer.valueOf(soundPool.load(context, R.raw.sound_init, 1)));
        soundIds.put(Integer.valueOf(R.raw.sound_three), Integer.valueOf(soundPool.load(context, R.raw.sound_three, 1)));
        soundIds.put(Integer.valueOf(R.raw.sound_four), Integer.valueOf(soundPool.load(context, R.raw.sound_four, 1)));
        soundIds.put(Integer.valueOf(R.raw.sound_one), Integer.valueOf(soundPool.load(context, R.raw.sound_one, 1)));
    }

    private static void loadMusic()
    {
        // create returns null when no player can be built, and the other music methods check for
        // that.
        music = MediaPlayer.create(context, R.raw.sound_flow);
        if (music != null)
        {
            music.setLooping(false);
        }
    }

}
