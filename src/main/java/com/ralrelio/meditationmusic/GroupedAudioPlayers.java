package com.ralrelio.meditationmusic;
// SKELETON
public class GroupedAudioPlayers {
    public static class GroupedPlayer { public LoopedPlayer audioPlayer; public int soundPos; public boolean play; }
    public void add(LoopedPlayer player, int volume, int soundPos, boolean play) { throw new UnsupportedOperationException("to be written"); }
    public GroupedPlayer get(int index) { throw new UnsupportedOperationException("to be written"); }
    public int size() { throw new UnsupportedOperationException("to be written"); }
    public void start() { throw new UnsupportedOperationException("to be written"); }
    public void pause() { throw new UnsupportedOperationException("to be written"); }
    public void stop() { throw new UnsupportedOperationException("to be written"); }
    public void release(boolean fade) { throw new UnsupportedOperationException("to be written"); }
    public void stopUnwantedPlayers() { throw new UnsupportedOperationException("to be written"); }
    public void updateVolume(float step) { throw new UnsupportedOperationException("to be written"); }
    public void setVolume(int volume) { throw new UnsupportedOperationException("to be written"); }
    public void setVolume(int index, float volume) { throw new UnsupportedOperationException("to be written"); }
    public int getMaxPlayerVolume() { throw new UnsupportedOperationException("to be written"); }
    public int getTrackDuration(int index) { throw new UnsupportedOperationException("to be written"); }
    public int getSecondsToEnd(int index) { throw new UnsupportedOperationException("to be written"); }
    public void setInterruptingTime(long time) { throw new UnsupportedOperationException("to be written"); }
}
