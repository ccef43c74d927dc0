package com.mivorio.dev315366.app339320;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the part of the Android host that Robolectric leaves out: it creates the services that the app
 * binds to and starts (one instance per class, as the system does), hands their binders to the
 * connections, delivers started intents to them, and lets Robolectric's MediaPlayer play what the
 * station server answers.
 */
public final class Host {
  private final Application app;
  /**
   * One controller per service class, so binding, starting and get all reach the same instance.
   */
  private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
  /** The intents the app binds with: Robolectric lists them with the started ones, the system does not. */
  private final List<Intent> bindIntents = new ArrayList<>();

  public Host(Application app) {
    this.app = app;
    // The bind intents are registered here, so each binder exists before any activity binds.
    bindable(new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, app, AudioService.class));
    bindable(new Intent(app, AudioCacheService.class));
    // Every MediaPlayer data source created after this is answered by mediaInfo.
    ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
  }

  /** The device's player: a URL plays when its server answers it, and fails to prepare when not. */
  private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
    // The URI string is read from a field by reflection.
    String uri = ReflectionHelpers.getField(source, "dataSource");
    if (uri != null && uri.startsWith("http")) {
      try {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        // Two-second limits keep an unreachable station from stalling prepare for long.
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(2000);
        int code = conn.getResponseCode();
        conn.disconnect();
        if (code == 200) {
          // 24 * 60 * 60 * 1000 = 86,400,000 ms, so a stream that answered never reaches its end
          // during a run.
          return new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0);
        }
      } catch (Exception e) {
        // falls through to the failing media
      }
      // Reached on a non-200 code or any exception: the media fails 1 ms into playback with an I/O
      // error.
      ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0);
      failing.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
      return failing;
    }
    // Sources that are not HTTP play as a one-minute item.
    return new ShadowMediaPlayer.MediaInfo(60 * 1000, 0);
  }

  /**
   * Creates the service now and registers its onBind binder for this intent. The intent is kept so
   * pumpUntil skips it when it shows up as started.
   */
  private void bindable(Intent intent) {
    bindIntents.add(intent);
    ComponentName name = intent.getComponent();
    try {
      Service service = service(Class.forName(name.getClassName()), intent);
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  @SuppressWarnings("unchecked")
  private Service service(Class<?> type, Intent intent) {
    ServiceController<? extends Service> controller = services.get(type);
    if (controller == null) {
      // Built with the first intent seen for the class and created once; later intents reuse the
      // instance.
      controller = Robolectric.buildService((Class<? extends Service>) type, intent).create();
      services.put(type, controller);
    }
    return controller.get();
  }

  /** The running instance of a service class, created as the system would on first use. */
  public <T extends Service> T get(Class<T> type) {
    // Creates the service from a plain intent if nothing bound or started it yet.
    return type.cast(service(type, new Intent(app, type)));
  }

  /** Starts the launcher activity of the manifest whose class name ends with the given name. */
  public ActivityController<? extends Activity> launch(String section) throws ClassNotFoundException {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(main, 0);
    for (ResolveInfo entry : entries) {
      // The dot makes this match a whole simple name: "Radio5" does not match "Radio56873".
      if (entry.activityInfo.name.endsWith("." + section)) {
        Intent intent = new Intent(main).setClassName(app, entry.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
        // setup runs the activity through to resumed. pump then lets its started services and
        // posted work run.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        pump();
        return controller;
      }
    }
    throw new ClassNotFoundException("no launcher entry " + section);
  }

  private boolean isBindIntent(Intent intent) {
    for (Intent bind : bindIntents) {
      // filterEquals compares action, data, type, class and categories, not extras.
      if (bind.filterEquals(intent)) {
        return true;
      }
    }
    return false;
  }

  /** Stops every service it created, as the system does when the app goes away. */
  public void stop() {
    for (ServiceController<? extends Service> controller : services.values()) {
      controller.destroy();
    }
    // Cleared so a later get or start builds fresh instances.
    services.clear();
  }

  /** Lets the app run for a while (see pumpUntil). */
  public void pump() {
    // The condition never holds, so this always runs the full 400 ms.
    pumpUntil(() -> false, 400);
  }

  /**
   * Runs the main looper in step with the clock and hands every started service intent to its service,
   * giving background work (tasks, intent services, the player) time to answer, until the condition
   * holds or the time is up. Returns the condition.
   */
  public boolean pumpUntil(BooleanSupplier condition, long millis) {
    ShadowApplication shadow = shadowOf(app);
    long end = System.currentTimeMillis() + millis;
    do {
      Intent started;
      // The started queue is drained on every round, before the looper advances.
      while ((started = shadow.getNextStartedService()) != null) {
        if (isBindIntent(started)) {
          continue;
        }
        try {
          // Always delivered with flags 0 and startId 1.
          service(Class.forName(started.getComponent().getClassName()), started).onStartCommand(started, 0, 1);
        } catch (ClassNotFoundException e) {
          throw new IllegalStateException(e);
        }
      }
      // The clock advances 20 ms, then real time sleeps 20 ms so background threads can answer
      // before the next check.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (condition.getAsBoolean()) {
        return true;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // The interrupt flag is restored, and the loop ends early with the condition as it stands.
        Thread.currentThread().interrupt();
        break;
      }
    } while (System.currentTimeMillis() < end);
    // A condition met during the last sleep still counts.
    return condition.getAsBoolean();
  }
}
