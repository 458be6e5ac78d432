package com.vellafen.birdzappremium;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the platform audio service for the renderer's sound code.
 */
public class FrameworkAudioManager
{
	AudioManager m_audioManager;

	public FrameworkAudioManager(Context context)
	{
		m_audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
}
