/*
 * Maps each tone-pitch button to a set of four raw sound resources and lets other code attach
 * MediaPlayers to a constant; NONE has no sounds. getTone finds the constant for a clicked view
 * id.
 */
package com.evvivan.gofind.settings;

import android.media.MediaPlayer;

import com.evvivan.gofind.R;

import java.util.ArrayList;

public enum Tone
{
	LOW(R.id.low_pitch, new Integer[]
	{ R.raw.tone210, R.raw.tone450, R.raw.tone700, R.raw.tone950 }),
	MEDIUM(R.id.medium_pitch, new Integer[]
	{ R.raw.tone230, R.raw.tone550, R.raw.tone800, R.raw.tone1050 }),
	HIGH(R.id.high_pitch, new Integer[]
	{ R.raw.tone330, R.raw.tone650, R.raw.tone900, R.raw.tone1150 }),
	NONE(R.id.disable_tones, null);

	public final int id;

	/**
	 * Null for NONE, so callers must check before reading it.
	 */
	public Integer[] soundResource;

	/**
	 * Set from outside through setMps; because it lives on an enum constant, the list is shared by
	 * every user of that constant.
	 */
	ArrayList<MediaPlayer> mps;

	Tone(int id, Integer[] soundResource) 
	{
		this.id = id;
		this.soundResource=soundResource;
	}

	public ArrayList<MediaPlayer> getMps()
	{
		return this.mps;
	}

	public void setMps(ArrayList<MediaPlayer> mp)
	{
		this.mps=mp;
	}

	/**
	 * Returns null when no constant has the given view id.
	 */
	public static Tone getTone(int id) 
	{
		Tone selection = null;
		Tone[] selections = Tone.values();

		for (Tone current : selections) 
		{
			if (current.id == id) 
			{
				selection = current;
				break;
			}
		}

		return selection;
	}
}
