package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
  private StationServer server;
  private final Object[] received = new Object[1];

  @Before
  public void startStations() throws Exception {
    server = StationServer.start(0, "56873-1");
  }

  @After
  public void stopStations() {
    server.stop();
  }

  /** Runs the task as a section does and hands back what its listener received. */
  @SafeVarargs
  private final <P> Object run(TrackInfoTask<P> task, P... params) throws Exception {
    received[0] = "not called";
    task.execute(params);
    task.get(20, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
    return received[0];
  }

  private final MetadataListener metadataListener = new MetadataListener() {
    @Override
    public void onMetadata(StreamMetadata metadata) {
      received[0] = metadata;
    }
  };

  private final TrackInfoListener5 trackInfoListener = new TrackInfoListener5() {
    @Override
    public void onTrackInfo(TrackInfo info) {
      received[0] = info;
    }
  };

  private String streamUrl(String id) {
    return "http://localhost:" + server.getPort() + "/" + id + "/stream";
  }

  @Test
  public void streamInfoReadsTitleListenersAndBitrateFromTheStation() throws Exception {
    StationServer.Station station = StationServer.Station.of("56873-1");
    StreamMetadata metadata = (StreamMetadata) run(new StreamInfoTask(metadataListener), streamUrl("56873-1"));
    assertEquals(station.title, metadata.getSongTitle());
    assertEquals(1, metadata.getStatus());
    assertEquals(station.listeners, metadata.getCurrentListeners());
    assertEquals(station.uniqueListeners, metadata.getUniqueListeners());
    assertEquals(station.peakListeners, metadata.getPeakListeners());
    assertEquals(station.maxListeners, metadata.getMaxListeners());
    assertEquals(station.bitrate, metadata.getBitrate());
  }

  @Test
  public void stationThatDoesNotAnswerGivesTheEmptyMetadata() throws Exception {
    assertSame(StreamMetadata.empty(), run(new StreamInfoTask(metadataListener), streamUrl("56873-2")));
  }

  @Test
  public void streamTitleThatFillsItsMetadataBlockIsRead() throws Exception {
    try (ServerSocket station = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      new Thread(() -> {
        try (Socket client = station.accept()) {
          BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
          while (!in.readLine().isEmpty()) {
          }
          // Four audio bytes, then a length byte of 2 and exactly 32 bytes of text, with no zero padding.
          client.getOutputStream().write(("HTTP/1.0 200 OK\r\nicy-metaint: 4\r\n\r\n0000\u0002StreamTitle='Artist - A Song 1';")
              .getBytes("ISO-8859-1"));
        } catch (IOException e) {
        }
      }).start();
      String url = "http://" + station.getInetAddress().getHostAddress() + ":" + station.getLocalPort() + "/stream";
      assertEquals("Artist - A Song 1", new IcyMetadataTask(null, 10000).fetchMetadata(url).title);
    }
  }

  @Test
  public void assetInfoReadsTheTags() throws Exception {
    File file = File.createTempFile("track", ".mp3");
    file.deleteOnExit();
    AssetFileDescriptor afd = new AssetFileDescriptor(
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, file.length());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

    TrackInfo info = (TrackInfo) run(new AssetInfoTask(trackInfoListener), afd);
    assertEquals("Artist", info.getArtist());
    assertEquals("Album", info.getAlbum());
    assertEquals("1999", info.getYear());
    assertEquals("", info.getGenre());
  }

  @Test
  public void fileThatCannotBeReadGivesNoTrackInfo() throws Exception {
    String path = "/sdcard/missing.mp3";
    ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException());
    assertNull(run(new RemoteInfoTask(trackInfoListener), path));
  }
}
