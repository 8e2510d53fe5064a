/*
 * Pairs a playlist name with a list of music names, both fixed by the constructor; the list is
 * kept as passed, so outside changes to it stay visible.
 */
package com.yc.nadalsdk.bean.file;

import java.util.List;

public class MusicPlaylistBean {
    private String playlistName;
    private List<String> musicList;

    public MusicPlaylistBean(String playlistName, List<String> musicList) {
        this.playlistName = playlistName;
        this.musicList = musicList;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public List<String> getMusicList() {
        return musicList;
    }
}
