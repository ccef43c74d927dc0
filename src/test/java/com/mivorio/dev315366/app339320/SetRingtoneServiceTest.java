package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks SetRingtoneService end to end under Robolectric. A helper starts the service with an
 * audio item and a ringtone type, runs its work on the test thread, and collects the result
 * broadcasts a section would receive. One test feeds a readable file and checks that the default
 * ringtone then points at a stored copy with the same bytes, filed under Ringtones and flagged as
 * a ringtone. The other test feeds a stream item and checks that nothing is set and only the error
 * broadcast arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The Robolectric application serves as the service's context and is also used to read
     * settings and media back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service the way a section does, runs it, and gives what a section's receiver got. */
    private String setRingtone(AudioItem item, int type) {
        // Filled as broadcasts are delivered on the main thread, and read only after the looper
        // has been idled.
        List<String> received = new ArrayList<>();
        // Both result actions share one filter, so the same receiver records either success or
        // failure.
        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", "");
        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
        // Calling onHandleIntent directly runs the work on the test thread, so the work has
        // finished when this returns. create() runs first so the service has its context.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        // The broadcasts the service sent sit queued on the main looper until this idle delivers
        // them to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Actions are joined in arrival order. One success gives just the RINGTONE_SET action, and
        // two broadcasts would give both separated by a comma, so the exact-match assertions also
        // check that a single broadcast arrived.
        return String.join(",", received);
    }

    @Test
    public void setsACopyOfTheItemAsTheDefaultRingtone() throws Exception {
        File source = File.createTempFile("bell", ".mp3");
        byte[] audio = "ring ring".getBytes();
        Files.write(source.toPath(), audio);

        String received = setRingtone(new AudioItem("Bell", source.toURI().toString(), "", SourceType.FILE),
                RingtoneManager.TYPE_RINGTONE);

        // Read back from the system settings, so this is the URI the service stored and not one
        // the test built.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (InputStream in = app.getContentResolver().openInputStream(ringtone);
                Cursor row = app.getContentResolver().query(ringtone, null, null, null, null)) {
            // Equal bytes show that the media entry holds a copy of the file's content.
            assertArrayEquals(audio, in.readAllBytes());
            row.moveToFirst();
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)).startsWith("Ringtones"));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
        }
        assertEquals("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET", received);
    }

    @Test
    public void refusesALiveStream() throws Exception {
        // A stream that could be read, so only the refusal keeps it from being set.
        File stream = File.createTempFile("stream", ".mp3");
        String received = setRingtone(new AudioItem("Station", stream.toURI().toString(), "", SourceType.STREAM),
                RingtoneManager.TYPE_NOTIFICATION);

        // Null means the service never wrote the notification sound setting.
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertEquals("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR", received);
    }
}
