package com.jaldenor.superplumber.bitmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundManager
{
    private static MediaPlayer music;
    private static Map soundIds;
    private static SoundPool soundPool;
    private static boolean soundEnabled = true;
    private static Context context;

    public static void pauseMusic()
    {
        if (music != null && music.isPlaying())
        {
            music.pause();
            music.seekTo(0);
        }
    }

    public static void playSound(int soundNameId)
    {
        if (soundEnabled)
        {
            Integer soundId = (Integer)soundIds.get(soundNameId);
            if (soundId != null)
            {
                soundPool.play(soundId.intValue(), 1.0F, 1.0F, 1, 0, 1.0F);
            }
        }
    }

    public static void init(Context c)
    {
        context = c;
        loadMusic();
        loadSounds();
        SharedPreferences settings = context.getSharedPreferences("sound", 0);
        soundEnabled = settings.getBoolean("sound", true);
    }

    public static void setSoundEnabled(boolean value)
    {
        soundEnabled = value;
        SharedPreferences settings = context.getSharedPreferences("sound", 0);
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("sound", value);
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
        soundPool = new SoundPool(12, 3, 100);
        soundIds = new HashMap();
        soundIds.put(Integer.valueOf(2131034113), Integer.valueOf(soundPool.load(context, 2131034113, 1)));
        soundIds.put(Integer.valueOf(2131034112), Integer.valueOf(soundPool.load(context, 2131034112, 1)));
        soundIds.put(Integer.valueOf(2131034116), Integer.valueOf(soundPool.load(context, 2131034116, 1)));
        soundIds.put(Integer.valueOf(2131034117), Integer.valueOf(soundPool.load(context, 2131034117, 1)));
        soundIds.put(Integer.valueOf(2131034115), Integer.valueOf(soundPool.load(context, 2131034115, 1)));
    }

    private static void loadMusic()
    {
        music = MediaPlayer.create(context, 2131034114);
        if (music != null)
        {
            music.setLooping(false);
        }
    }

}
