/*
 * Adopts the playlist held by Radio56900_PlaylistManager into the activity, and where suitable
 * into the audio service, when the manager's broadcasts arrive. Loaded and expanded lists both go
 * through mergePlaylist, which takes the manager's current playlist, sets its repeat and shuffle
 * modes, and lines its current index up with the service's current item before handing it to the
 * service. After a successful merge the list view is redrawn; a loaded list is also sent back to
 * be saved and the now-playing state refreshed. A not-loaded result asks for an expansion, and
 * expansion results or expansion errors hide the refresh spinner.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio56900$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio56900 radio;

    public Radio56900$PlaylistManagerReceiver(Radio56900 r)
    {
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if ( "com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) )
        {
            // Evaluated before mergePlaylist replaces radio.playlist: true when the service has a
            // playlist of null or one that is the same list as the old activity list, meaning the
            // service may take the new list.
            final boolean currentIsDefault = ((radio.audioService != null) && 
                                              ((radio.audioService.getPlaylist() == null) ||
                                               (radio.audioService.getPlaylist().isSameList(radio.playlist))));

            //  Take over the playlist from the Radio56900_PlaylistManager and sync it
            //  with the audio service's current track.
            if ( mergePlaylist(RepeatMode.OFF, radio.getPlaylistMode()) )
            {
                radio.refreshList(radio.getListView());
                // Saving hands the merged list back to the manager under the same JSON file name
                // that loadPlaylist reads.
                radio.savePlaylist();
                // currentIsDefault implies audioService was non-null, so the service calls below
                // are reached only with a bound service.
                if ( currentIsDefault )
                {
                    //  Replace audioService playlist with loaded playlist
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                radio.updateNowPlaying();
        
                if ( radio.audioService != null && radio.isPlayingPlaylist() )
                {
                    PlayerState playerState = radio.audioService.getPlayerState();
                    // A paused service gets its clock ticker started here, matching what the
                    // Paused state broadcast does.
                    if ( playerState == PlayerState.Paused )
                    {
                        //  Show the paused state in the position clock
                        if ( radio.progressTicker != null )
                            radio.progressTicker.start();
                    }
                }
            }
        }
        else if ( "com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) )
        {
            //  Request a new list to be expanded.
            radio.expandPlaylist();
        }
        else if ( "com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) )
        {
            // Same check as for a loaded list, taken before the merge changes radio.playlist.
            final boolean currentIsDefault = ((radio.audioService != null) && 
                                              ((radio.audioService.getPlaylist() == null) ||
                                               (radio.audioService.getPlaylist().isSameList(radio.playlist))));

            //  Take over the playlist from the Radio56900_PlaylistManager and sync it
            //  with the audio service's current track.
            if ( mergePlaylist(RepeatMode.OFF, radio.getPlaylistMode()) )
            {
                radio.refreshList(radio.getListView());
                if ( currentIsDefault )
                {
                    //  Replace audioService playlist with loaded playlist
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            
            //  Hide the indicator
            radio.hideRefreshProgress();
        }
        else if ( "com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) )
        {
            //  Nothing to do once the playlist has been saved.
        }
        else if ( "com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.ERROR".equals(action) )
        {
            String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
            if ( status != null )
            {
                // valueOf throws IllegalArgumentException if the status extra is not a
                // PlaylistStatus name.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch ( playlistStatus )
                {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
    
    //  Returns false if the playlist manager has no playlist.
    private boolean mergePlaylist(RepeatMode repeatMode, PlaylistMode playlistMode)
    {
        // Whatever list the manager holds at this moment becomes the activity's playlist, with the
        // given repeat and shuffle modes applied to it.
        Playlist playlist = Radio56900_PlaylistManager.getCurrentPlaylist();
        if ( playlist == null )
            return false;

        radio.playlist = playlist;
        radio.playlist.setRepeatMode(repeatMode);
        radio.playlist.setPlaylistMode(playlistMode);
        
        if ( radio.audioService != null && radio.playlist != null )
        {
            Playlist currentPlaylist = radio.audioService.getPlaylist();
            if ( currentPlaylist != null )
            {
                Playlist.validate();
                // When the two lists are identical, the index sync is skipped and only the player
                // state is copied over.
                if ( !currentPlaylist.isIdentical(radio.playlist) )
                {
                    //  A different list is playing, so leave the service alone
                    if ( !currentPlaylist.isSameList(radio.playlist) )
                        return true;

                    //  Sync the current track index with the service's current item.
                    int currentTrack = currentPlaylist.getCurrentIndex();
                    // The service list's index is kept if it points at the service's current item;
                    // otherwise the service's current item is looked up in the new list. Example:
                    // the service plays an item with URI u, and the new list holds a different
                    // object for u at index 4, so indexOfItem gives -1 and indexOfUri gives 4.
                    if ( currentTrack == -1 || !AudioItem.areEqual(currentPlaylist.getItem(currentTrack), radio.audioService.getCurrentItem()) )
                    {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if ( item != null )
                        {
                            //  Try matching by item first, then URI
                            currentTrack = radio.playlist.indexOfItem(item);
                            if ( currentTrack == -1 )
                            {
                                currentTrack = radio.playlist.indexOfUri(item.getUri());
                            }
                        }
                        else
                        {
                            // With no current item in the service, the index becomes -1 and the
                            // new list keeps its own index.
                            currentTrack = -1;
                        }
                    }
                    
                    // An index of -1 or one out of range leaves the new list's current index as it
                    // was.
                    if ( radio.playlist.isValidIndex(currentTrack) )
                    {
                        radio.playlist.setCurrentIndex(currentTrack);
                    }
                }
                
                // Copying the service's state lets the list rows show the track as playing or
                // paused.
                radio.playlist.setPlayerState(radio.audioService.getPlayerState());
            }
            
            // Reached whenever the service is bound and the lists are not different, including
            // when the service had no playlist at all.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
        }
        
        return true;
    }

}
