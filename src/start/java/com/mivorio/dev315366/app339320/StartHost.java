/*
 * Builds a Host on the test application, launches the section through it, pumps the looper, and
 * logs the title, every list row and the now-playing text. When play is set it clicks play, waits
 * for AudioService to play, and logs again. Last, it draws the window into a PNG.
 */
package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start, run by {@link Start} under Robolectric: it launches the section named by
 * the system property start.section through the manifest, prints what its screen holds, presses play when
 * start.play is set, and saves a screenshot to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

  @Test
  public void start() throws Exception {
    String section = System.getProperty("start.section", "Radio56873");
    Host host = new Host(RuntimeEnvironment.getApplication());
    Activity activity = host.launch(section).get();
    host.pump();
    print(activity);
    if (Boolean.getBoolean("start.play")) {
      View play = activity.findViewById(R.id.play);
      System.out.println("-- play");
      play.performClick();
      // Waits up to 8000 ms for AudioService to play. The result is not checked, so a station that
      // never plays is still logged and still gets a screenshot.
      host.pumpUntil(() -> host.get(AudioService.class).isPlaying(), 8000);
      // Gives the activity another 400 ms to show the playing track before its title is read.
      host.pump();
      System.out.println("now playing: " + nowPlaying(activity));
    }
    screenshot(activity, new File("target/start/" + section + ".png"));
  }

  static String nowPlaying(Activity activity) {
    TextView title = (TextView) activity.findViewById(R.id.track_title);
    // Empty when the section has no track_title view.
    return title == null ? "" : title.getText().toString();
  }

  /** The texts of a section's list rows, as the list adapter gives them. */
  static List<String> rows(Activity activity) {
    List<String> rows = new ArrayList<>();
    ListView list = ((SherlockListActivity) activity).getListView();
    ListAdapter adapter = list.getAdapter();
    // A null adapter gives no rows, and each row is built fresh from a null convert view.
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      rows.add(texts(adapter.getView(i, null, list)));
    }
    return rows;
  }

  /**
   * Flattens a view depth-first: a TextView gives its text, a group joins its non-empty children
   * with " | ", and any other view gives empty. For example, children "A", "" and "B" give "A |
   * B".
   */
  private static String texts(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    StringBuilder text = new StringBuilder();
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        String child = texts(group.getChildAt(i));
        if (child.length() > 0) {
          text.append(text.length() > 0 ? " | " : "").append(child);
        }
      }
    }
    return text.toString();
  }

  private static void print(Activity activity) {
    // The action bar title is used first; the activity title is used only when the action bar
    // title is null.
    CharSequence title = ((SherlockListActivity) activity).getSupportActionBar().getTitle();
    System.out.println("title: " + (title != null ? title : activity.getTitle()));
    for (String row : rows(activity)) {
      System.out.println("row: " + row);
    }
    System.out.println("now playing: " + nowPlaying(activity));
  }

  private static void screenshot(Activity activity, File file) throws Exception {
    View decor = activity.getWindow().getDecorView();
    int width = 480;
    int height = 800;
    // Measures and lays out the decor view at exactly 480 by 800, so it has a size to draw into.
    decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // Creates target/start first when it is missing.
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + file);
  }
}
