/*
 * Forwards interstitial ad events to an InterstitialController and resumes audio that was paused
 * for the ad. Any load result reports the load as finished to the owner, and a failure also drops
 * the ad and asks for a new one. Closing drops the ad, may restart a pending audio item through
 * AudioService, then clears the shared pending context and tells the owner.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * A listener that notifies on Ad events.
 */
final class InterstitialAdListener extends AdListener
{
	final InterstitialController owner;

	InterstitialAdListener(InterstitialController src)
	{
		owner = src;
	}

	@Override
	public void onAdLoaded()
	{
		owner.notifyLoadFinished();
	}

	@Override
	public void onAdFailedToLoad(int code)
	{
		String message = "onAdFailedToLoad " + code;
		owner.notifyLoadFinished();
		owner.ad = null;
		owner.loadAd();
	}

	// Resumes the audio playback through the audio service once the ad is gone.
	@Override
	public void onAdClosed()
	{
		owner.ad = null;
		Context context = InterstitialHelperBase.pendingContext;

		// Audio is resumed only when a context was stored and playback was paused for the ad.
		// Otherwise, only the shared state is cleared.
		if (context != null && InterstitialHelperBase.pausedForAd)
		{
			InterstitialHelperBase.handleAdClosed(context);
			if (InterstitialHelperBase.pendingAudioItem != null)
			{
				Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
				intent.putExtra("com.mivorio.dev315366.app339320.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
				context.startService(intent);
				InterstitialHelperBase.pendingAudioItem = null;
			}
			else
			{
				InterstitialHelperBase.resumePending = false;
			}
		}
		InterstitialHelperBase.pendingContext = null;
		owner.onAdDismissed();
	}
}
