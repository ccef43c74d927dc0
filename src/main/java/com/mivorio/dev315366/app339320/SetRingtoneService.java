package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets an item's audio as the default ringtone, notification or alarm sound: copies it to that
 * folder of external storage, registers the copy with the media store and makes it the default
 * of the type. Broadcasts RINGTONE_SET, or ERROR when the item is a live stream or the copy fails.
 */
public class SetRingtoneService extends IntentService {

    static final String AUDIO_ITEM = "com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE = "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE";
    static final String RINGTONE_SET = "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = (AudioItem) intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // A missing type means ringtone.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR, so every path that does not reach setActualDefaultRingtoneUri
        // broadcasts ERROR.
        String result = ERROR;
        if (item != null && !item.getSourceType().isLive()) {
            // An IOException from opening, reading or writing leaves result at ERROR. The
            // broadcast is still sent.
            try {
                Uri uri = copy(item, folder, type);
                if (uri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    result = RINGTONE_SET;
                }
            } catch (IOException e) {
            }
        }
        Intent broadcast = new Intent(result);
        // A receiver's filter must list CATEGORY_DEFAULT to match, since every category of the
        // intent must be in the filter.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    /**
     * Copies the item's audio, an asset of the folder or a file at its uri, to the type's folder of
     * external storage and registers the copy with the media store as a sound of the type. From
     * Android 10 the media store places the file and the copy is written through it.
     */
    private Uri copy(AudioItem item, String folder, int type) throws IOException {
        String source = item.getUri();
        // The file name is the text after the last slash, e.g. "a/b/tone.mp3" gives "tone.mp3". A
        // uri with no slash is used whole.
        String name = source.substring(source.lastIndexOf('/') + 1);
        // Any type other than alarm or notification goes to the ringtones folder.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES;
        String mimeType = URLConnection.guessContentTypeFromName(name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // Falls back to audio/mpeg when the extension of the name is not known.
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + source : source);
        } else {
            in = new URL(source).openStream();
        }
        try {
            Uri uri;
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A refused insert gives null, so no default is set and ERROR is sent. The finally
                // still closes the input.
                if (uri == null) {
                    return null;
                }
                out = getContentResolver().openOutputStream(uri);
            } else {
                File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                // The mkdirs result is ignored. A missing folder shows up as a
                // FileNotFoundException from FileOutputStream, which gives ERROR.
                target.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                out = new FileOutputStream(target);
                // Here the row is inserted after the file is opened. A null uri from insert also
                // ends in ERROR.
                uri = getContentResolver().insert(
                        MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
            }
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // out is closed before in, so the copy is complete before the uri is returned.
                out.close();
            }
            return uri;
        } finally {
            in.close();
        }
    }
}
