package com.mivorio.dev315366.app339320;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file of a model, which PersistHistoryTask writes, and puts its records before
 * any added since; the model then re-sorts on the main thread.
 */
final class RadioHost implements Runnable {

    final ActivityHistoryModel radio;

    RadioHost(ActivityHistoryModel model) {
        this.radio = model;
    }

    @Override
    public final void run() {
        // Records are gathered in a local list first, so the lock is held only for the single
        // addAll.
        List records = new ArrayList();
        try {
            FileInputStream in = radio.context.openFileInput(radio.historyFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Only historical-record start tags are read. Every other tag and all text is
                // skipped.
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                        records.add(new HistoricalRecord(parser.getAttributeValue(null, "activity"),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException | XmlPullParserException e) {
            // No history file yet, or one that cannot be read: the history starts empty.
        }
        // history is changed only under dataLock, because records may be added to it meanwhile.
        synchronized (radio.dataLock) {
            radio.history.addAll(0, records);
        }
        // Posted even when nothing was read, so the re-sort always runs after a load attempt.
        radio.handler.post(new RefreshRunnable(this));
    }
}
