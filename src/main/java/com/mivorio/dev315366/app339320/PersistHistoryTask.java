/*
 * Writes the model's history to its private history file as XML, one historical-record element per
 * record, each with activity, time and weight attributes, inside a historical-records root. The
 * records are copied under the model's data lock, and the file is then written from that copy.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history records to its history file, one element per record with the
 * flattened activity name, time and weight.
 */
final class PersistHistoryTask implements Runnable {

    final ActivityHistoryModel model;

    PersistHistoryTask(ActivityHistoryModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        // Only the copy happens under dataLock, so changes to the history after this point do not
        // reach this write.
        synchronized (model.dataLock) {
            records = new ArrayList(model.history);
        }
        try {
            // MODE_PRIVATE replaces any earlier contents, so the file holds just this snapshot.
            FileOutputStream out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (Object each : records) {
                    HistoricalRecord record = (HistoricalRecord) each;
                    serializer.startTag(null, "historical-record");
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                // The stream is closed in finally even when serialization throws; any IOException
                // is then caught below and ignored.
                out.close();
            }
        } catch (IOException e) {
        }
    }
}
