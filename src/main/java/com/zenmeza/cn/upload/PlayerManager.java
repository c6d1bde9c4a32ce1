/*
 * Keeps app-wide references to media players and animations so that starting one can stop the
 * others. Players and drawables are keyed by a position in two maps, alongside a separate static
 * list of sounds. getInstance creates the single instance on first use.
 */
package com.zenmeza.cn.upload;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class PlayerManager {
	
	private PlayerManager() {}
	
	/**
	 * Static and shared across calls; stopAllSounds sets it back to null, and the next addSound
	 * creates it again.
	 */
	public static List<MediaPlayer> sounds = null;
	
	private static PlayerManager instance = null;
	public HashMap<Integer,MediaPlayer> playerMap = null;
	public HashMap<Integer,AnimationDrawable> drawableMap = null;
	
	public static PlayerManager getInstance() {
		
		if (instance==null) {
			instance = new PlayerManager();
		}
		return instance;
	}
	
	public void addSound(MediaPlayer m){
		
		if (sounds==null) {
			sounds = new ArrayList<MediaPlayer>();
		}
		if (sounds!=null) {
			sounds.add(m);
		}
	}
	
	public void addPlayer(MediaPlayer player,int position){
		
		if (playerMap==null) {
			playerMap = new HashMap<Integer, MediaPlayer>();
		}
		// The first player stored for a position stays, and later ones for the same position are
		// ignored.
		if (!playerMap.containsKey(position)) {
			playerMap.put(position, player);
		}
	}
	
	public void addDrawable(AnimationDrawable drawable,int position){
		
		if (drawableMap==null) {
			drawableMap = new HashMap<Integer, AnimationDrawable>();
		}
		if (!drawableMap.containsKey(position)) {
			drawableMap.put(position, drawable);
		}
	}
	
	public void stopOtherPlayers(int id){
		
		if (playerMap!=null) {
			Iterator<Integer> it = playerMap.keySet().iterator();
			while (it.hasNext()) {
				Integer i = it.next();
				// The Integer key unboxes here, so keys compare by value and the player keyed by
				// id keeps running.
				if (id != i) {
					playerMap.get(i).stop();
				}
			}
		}
	}
	
	public void stopOtherDrawables(int id){
		
		if (drawableMap!=null) {
			Iterator<Integer> it = drawableMap.keySet().iterator();
			while (it.hasNext()) {
				Integer i = it.next();
				if (id != i) {
					drawableMap.get(i).stop();
				}
			}
		}
	}
	
	public void clearMaps(){
		
		// Drops the references only; nothing is stopped.
		if (playerMap!=null) {
			playerMap.clear();
		}
		if (drawableMap!=null) {
			drawableMap.clear();
		}
	}
	
	public void stopAllSounds(){
		
		if (sounds!=null && sounds.size()>0) {
			for (int i = 0; i <sounds.size() ; i++) {
				sounds.get(i).stop();
			}
		}
		sounds = null;
	}
}
