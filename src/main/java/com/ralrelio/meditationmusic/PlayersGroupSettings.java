/*
 * Holds the players for one music track: holder 0 is the track itself and the later holders are
 * additional sounds layered on it. loadPlayersSettigns builds the list from resource string arrays
 * and saved preferences. The store methods write each player's volume and play flag back under
 * keys built from holder 0's soundPos. getScaledPlayerVolume derives each layer's effective volume
 * from holder 0. Loading appends to the shared list, so removeAllPlayers has to run before another
 * track is loaded into the same object.
 */
package com.ralrelio.meditationmusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;

public class PlayersGroupSettings {
    Context context = null;
    /**
     * After loading, index 0 is the music track and indices 1 and up are the additional sounds, in
     * the order they appear in the track's pair string.
     */
    public ArrayList<SoundPlayerHolder> players = null;
    private ArrayList<String> musicFiles = null;
    private ArrayList<String> additionalSoundFiles = null;
    /**
     * One entry per music track, in the same order as musicFiles; each entry is a comma list of
     * additional-sound index and default volume pairs.
     */
    ArrayList<String> additionalSoundsPairs = null;

    protected PlayersGroupSettings(Context cntx) {
        context = cntx;
        players = new ArrayList<>();
        Resources resources = context.getResources();
        additionalSoundFiles = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.additional_sound_files)));
        musicFiles = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.musics_files)));
        additionalSoundsPairs = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.additional_sounds_pairs)));
    }

    /**
     * Copies each holder of psg into a new SoundPlayerHolder, so changing a volume or play flag in
     * the copy leaves psg unchanged; the resource arrays are read again from cntx.
     */
    protected PlayersGroupSettings(Context cntx, PlayersGroupSettings psg) {
        context = cntx;
        players = new ArrayList<>();
        Resources resources = context.getResources();
        additionalSoundFiles = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.additional_sound_files)));
        musicFiles = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.musics_files)));
        additionalSoundsPairs = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.additional_sounds_pairs)));
        for (int i = 0; i < psg.size(); ++i) {
            players.add(new SoundPlayerHolder(psg.get(i)));
        }
    }

    public static class SoundPlayerHolder {
        public int soundVol = 0;
        /**
         * Raw resource id found by getIdentifier, which gives 0 when no resource has that name.
         */
        public int soundId = 0;
        /**
         * Index into musicFiles for holder 0, or into additionalSoundFiles for the other holders;
         * -1 until set.
         */
        public int soundPos = -1;
        public boolean play = false;

        protected SoundPlayerHolder(int spos, int sid, int vol) {
            soundVol = vol;
            soundId = sid;
            soundPos = spos;
        }
        protected SoundPlayerHolder(int spos, int sid, int vol, boolean ply) {
            soundVol = vol;
            soundId = sid;
            soundPos = spos;
            play = ply;
        }
        protected SoundPlayerHolder(PlayersGroupSettings.SoundPlayerHolder psg) {
            soundVol = psg.soundVol;
            soundId = psg.soundId;
            soundPos = psg.soundPos;
            play = psg.play;
        }
    }

    /**
     * Returns null for pos at or past the end; a negative pos still reaches ArrayList.get, which
     * throws.
     */
    public SoundPlayerHolder get(int pos) {
        if (pos < size()) {
            return players.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Index 0 returns the base volume unscaled; a null list or an index out of range gives 0.
     */
    public int getScaledPlayerVolume(int pos) {
        if (players != null && pos < players.size()) {
            if (pos == 0) {
                return players.get(pos).soundVol;
            } else {
                // Additional volumes are scaled by the base volume as a percentage. For example,
                // base 80 and sound 50 give 80 * 50 / 100 = 40; the integer division drops any
                // fraction (in float, 84 and 75 gave 62, not 63).
                return players.get(0).soundVol * players.get(pos).soundVol / 100;
            }
        }
        return 0;
    }

    /**
     * Appends the players for track ps without clearing earlier ones, and returns false, adding
     * nothing, when ps has no pair entry. Holder 0 takes its volume from VolumeControl and starts
     * playing. Each additional holder takes its saved volume and play flag, falling back to the
     * pair's default volume and to not playing.
     */
    public boolean loadPlayersSettigns(int ps) {
        int i = 0;
        Resources resources = context.getResources();
        SharedPreferences settings = context.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (ps < additionalSoundsPairs.size()) {
            // pairs are stored as "soundIndex,defaultVolume,soundIndex,defaultVolume,..."
            String[] strarr = additionalSoundsPairs.get(ps).replace(" ", "").split(",");
            // One base player plus one player per pair: "3,50,7,20" splits into four tokens,
            // giving 4 / 2 + 1 = 3 players. With an odd token count, the integer division drops
            // the last token.
            int cnt = (strarr.length / 2) + 1;
            int basePlayerVolume = VolumeControl.restoreBasePlayerVolume(context);
            if (basePlayerVolume < 0) basePlayerVolume = 0;
            for (i = 0; i < cnt; ++i) {
                if (i == 0) {
                    players.add(new SoundPlayerHolder(ps, resources.getIdentifier(musicFiles.get(ps), "raw", context.getPackageName()), basePlayerVolume, true));
                } else {
                    // Tokens alternate between index and default volume, so player i reads tokens
                    // 2(i-1) and 2(i-1)+1; for i = 2 in the example these are 7 and 20. A
                    // non-numeric token throws NumberFormatException.
                    int position = Integer.valueOf(strarr[2*(i - 1)]);
                    players.add(new SoundPlayerHolder(position, resources.getIdentifier(additionalSoundFiles.get(position), "raw", context.getPackageName()),
                                    settings.getInt(ps + "_Vol_" + i, Integer.valueOf(strarr[2*(i - 1) + 1])),
                                    settings.getBoolean(ps + "_Ply_" + i, false)));
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void removeAllPlayers() {
                players.clear();
    }

    public int size() {
            return players.size();
    }

    /**
     * Index 0 and indices out of range are skipped; apply writes in the background and reports no
     * failure.
     */
    public void storeAdditionalPlayerSettings(int index) {
        SharedPreferences settings = context.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (index > 0 && index < players.size()) {
            int soundPos = players.get(0).soundPos;
                editor.putInt(soundPos + "_Vol_" + index, players.get(index).soundVol);
                editor.putBoolean(soundPos + "_Ply_" + index, players.get(index).play);
            editor.apply();
        }
    }

    public void storeAdditionalPlayerVolume(int index) {
        SharedPreferences settings = context.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (index > 0 && index < players.size()) {
            editor.putInt(players.get(0).soundPos + "_Vol_" + index, players.get(index).soundVol);
            editor.apply();
        }
    }

    /**
     * Writes every holder, including index 0, and the load reads no index-0 keys. commit blocks
     * until the write is done and returns whether it succeeded. An empty list writes nothing and
     * returns true.
     */
    public boolean storePlayersSettigns() {
        int basePlayerVol = 0;
        SharedPreferences settings = context.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (players.size() > 0) {
            int ps = players.get(0).soundPos;
            basePlayerVol = players.get(0).soundVol;
            for (int i = 0; i < players.size(); ++i) {
                editor.putInt(ps + "_Vol_" + i, players.get(i).soundVol);
                editor.putBoolean(ps + "_Ply_" + i, players.get(i).play);
            }
            return editor.commit();
        }
        return true;
    }
}
