/*
 * Tables that map enum ordinals to case numbers, so an int switch can stand in for a switch on
 * PlaylistStatus, PlayerState and RepeatMode. Every slot starts at 0, so any constant not named
 * below maps to 0. Each assignment has its own NoSuchFieldError catch, which lets class
 * initialization finish and skip just that entry when the enum no longer has the named constant.
 */
package com.mivorio.dev315366.app339320;

final class RadioEnumSwitchMapAlt
{
    static final int[] PLAYLIST_STATUS_SWITCH_MAP = new int[PlaylistStatus.values().length];
    static final int[] PLAYER_STATE_SWITCH_MAP;
    static final int[] REPEAT_MODE_SWITCH_MAP;
    
    static
    {
	  try
      {
		// PlaylistStatus numbering starts here: ERROR_SAVING is 1, then ERROR_LOADING is 2 and
		// ERROR_EXPANDING is 3.
		PLAYLIST_STATUS_SWITCH_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      }
      catch (NoSuchFieldError e)
      {
    	// ignore
      }
	  
	  try
      {
		PLAYLIST_STATUS_SWITCH_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      }
      catch (NoSuchFieldError e)
      {
    	// ignore
      }
	  
	  try
      {
		PLAYLIST_STATUS_SWITCH_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      }
      catch (NoSuchFieldError e)
      {
    	// ignore
      }
	  
	  // PlayerState numbering: Preparing 1, Stopped 2, Playing 3, Paused 4.
	  PLAYER_STATE_SWITCH_MAP = new int[PlayerState.values().length];
	  
	  try
      {
		PLAYER_STATE_SWITCH_MAP[PlayerState.Preparing.ordinal()] = 1;
      }
      catch (NoSuchFieldError e)
      {
    	// ignore
      }
	  
	  try
      {
		PLAYER_STATE_SWITCH_MAP[PlayerState.Stopped.ordinal()] = 2;
      }
      catch (NoSuchFieldError e)
      {
    	// ignore
      }
	  
	  try
      {
		PLAYER_STATE_SWITCH_MAP[PlayerState.Playing.ordinal()] = 3;
      }
      catch (NoSuchFieldError e)
      {
    	// ignore
      }
	  
	  try
      {
		PLAYER_STATE_SWITCH_MAP[PlayerState.Paused.ordinal()] = 4;
      }
      catch (NoSuchFieldError e)
      {
    	// ignore
      }
	  
	  // RepeatMode numbering: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
	  REPEAT_MODE_SWITCH_MAP = new int[RepeatMode.values().length];
	  
	  try
      {
		REPEAT_MODE_SWITCH_MAP[RepeatMode.OFF.ordinal()] = 1;
      }
      catch (NoSuchFieldError e)
      {
    	// ignore
      }
	  
	  try
      {
		REPEAT_MODE_SWITCH_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
      }
      catch (NoSuchFieldError e)
      {
    	// ignore
      }
	  
	  try
      {
		REPEAT_MODE_SWITCH_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      }
      catch (NoSuchFieldError e)
      {
    	// ignore
      }
    }
}
