/*
 * Keeps one shared model per history file name. Each model lists the activities that resolve an
 * Intent, plus a capped list of HistoricalRecord entries for choices made among them. getInstance
 * creates or returns the model and queues a RadioHost read on a single background executor.
 * chooseActivity or setDefaultActivity appends a record, trims the list, queues a
 * PersistHistoryTask, then tells the UsageSorter listener and the DataSetObservable observers. All
 * mutable state is guarded by dataLock. Records can be added only after getInstance has set
 * historyLoaded.
 */
package com.mivorio.dev315366.app339320;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityHistoryModel extends DataSetObservable {
    static final String TAG = ActivityHistoryModel.class.getSimpleName();
    private static final Object LOCK = new Object();
    /**
     * Keyed by the name as passed to getInstance, before any ".xml" suffix is added, so "a" and
     * "a.xml" get separate models; guarded by LOCK.
     */
    private static final Map instances = new HashMap();
    /**
     * A single thread runs every read and persist task in queue order, so two such tasks never run
     * at once.
     */
    private static final Executor persistExecutor = Executors.newSingleThreadExecutor();
    final Context context;
    private final List activities;
    final List history;
    private Intent intent;
    private StateCheck interceptor;
    private ListsLoadedCallback historyListener;
    private int historySize;
    /**
     * getInstance queues a read only while needsRead and historyChanged are both true; the
     * constructor starts both true, so the first call always queues one.
     */
    private boolean needsRead;
    private boolean historyLoaded;
    boolean historyChanged;
    final String historyFileName;
    final Object dataLock;
    final Handler handler;

    private ActivityHistoryModel(Context context, String fileName) {
        // Handler() binds to the Looper of the constructing thread, so the first getInstance for a
        // name must run on a thread that has one.
        this.handler = new Handler();
        this.dataLock = new Object();
        this.activities = new ArrayList();
        this.history = new ArrayList();
        this.historyListener = new UsageSorter(this, (byte) 0);
        this.historySize = 50;
        this.needsRead = true;
        this.historyLoaded = false;
        this.historyChanged = true;
        this.context = context.getApplicationContext();
        // Only a non-empty name lacking the suffix gets it, so "share" becomes "share.xml"; a null
        // or empty name is kept and turns off reading and persisting.
        if(!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            fileName = fileName + ".xml";
        }

        this.historyFileName = fileName;
    }

    /**
     * Lock order is LOCK, then dataLock. Queuing a read clears needsRead and sets historyLoaded,
     * even when the name is empty and nothing is read.
     */
    public static ActivityHistoryModel getInstance(Context context, String fileName) {
        ActivityHistoryModel model;
        synchronized(LOCK) {
            model = (ActivityHistoryModel)instances.get(fileName);
            if(model == null) {
                model = new ActivityHistoryModel(context, fileName);
                instances.put(fileName, model);
            }

            synchronized(model.dataLock) {
                if(model.needsRead && model.historyChanged) {
                    model.needsRead = false;
                    model.historyLoaded = true;
                    if(!TextUtils.isEmpty(model.historyFileName)) {
                        persistExecutor.execute(new RadioHost(model));
                    }
                }

                return model;
            }
        }
    }

    /**
     * Trims to historySize, then queues a write of the whole history if anything changed. Queuing
     * the write clears historyChanged and sets needsRead, so a later getInstance can read again.
     * Throws IllegalStateException if no getInstance call has set historyLoaded. The nested lock
     * is reentrant and does not block.
     */
    private boolean addHistoricalRecord(HistoricalRecord record) {
        boolean added;
        synchronized(this.dataLock) {
            added = this.history.add(record);
            if(added) {
                this.historyChanged = true;
                this.trimHistory();
                synchronized(this.dataLock) {
                    if(!this.historyLoaded) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    if(this.historyChanged) {
                        this.historyChanged = false;
                        this.needsRead = true;
                        if(!TextUtils.isEmpty(this.historyFileName)) {
                            persistExecutor.execute(new PersistHistoryTask(this));
                        }
                    }
                }

                this.notifyListener();
            }

            return added;
        }
    }

    /**
     * Does nothing while no listener is set or no activities are loaded, so an Intent that
     * resolves to nothing raises no change event.
     */
    final void notifyListener() {
        synchronized(this.dataLock) {
            if(this.historyListener != null && !this.activities.isEmpty()) {
                ListsLoadedCallback listener = this.historyListener;
                Intent currentIntent = this.intent;
                listener.onListsLoaded(this.activities, Collections.unmodifiableList(this.history));
                this.notifyChanged();
            }

        }
    }

    /**
     * Drops records from index 0, where the oldest sit because add appends. With 53 records and a
     * limit of 50, three are removed. Callers hold dataLock.
     */
    final void trimHistory() {
        List historyRecords = this.history;
        int oldRecordCount = historyRecords.size() - this.historySize;
        if(oldRecordCount > 0) {
            this.historyChanged = true;

            for(int i = 0; i < oldRecordCount; ++i) {
                historyRecords.remove(0);
            }
        }

    }

    /** Trims the history that RadioHost read from the file to the limit. */
    final void reset() {
        synchronized(this.dataLock) {
            this.trimHistory();
        }
    }

    /** Re-sorts the activities by the history read and tells the observers. */
    final void refresh() {
        this.notifyListener();
    }

    public final int getActivityCount() {
        synchronized(this.dataLock) {
            return this.activities.size();
        }
    }

    /**
     * Matches by reference, not equals, so only a ResolveInfo taken from this model is found;
     * otherwise returns -1.
     */
    public final int getActivityIndex(ResolveInfo info) {
        List loaded = this.activities;
        int count = loaded.size();

        for(int i = 0; i < count; ++i) {
            WeightedResolveInfo activity = (WeightedResolveInfo)loaded.get(i);
            if(activity.resolveInfo == info) {
                return i;
            }
        }

        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized(this.dataLock) {
            return ((WeightedResolveInfo)this.activities.get(index)).resolveInfo;
        }
    }

    /**
     * Passing the same Intent object again does nothing. A null Intent empties the list and
     * notifies observers directly, because notifyListener skips an empty list.
     */
    public final void setIntent(Intent newIntent) {
        synchronized(this.dataLock) {
            if(this.intent != newIntent) {
                this.intent = newIntent;
                this.activities.clear();
                if(this.intent != null) {
                    List component = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
                    int activityCount = component.size();

                    for(int i = 0; i < activityCount; ++i) {
                        ResolveInfo resolveInfo = (ResolveInfo)component.get(i);
                        this.activities.add(new WeightedResolveInfo(this, resolveInfo));
                    }

                    this.notifyListener();
                } else {
                    this.notifyChanged();
                }
            }

        }
    }

    public final void setInterceptor(StateCheck newInterceptor) {
        this.interceptor = newInterceptor;
    }

    /**
     * The result copies the current Intent, aimed at the chosen package and class. When no
     * interceptor is active it is recorded with weight 1.0; the index must be below
     * getActivityCount.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo newIntent = (WeightedResolveInfo)this.activities.get(index);
        ComponentName chosenName = new ComponentName(newIntent.resolveInfo.activityInfo.packageName, newIntent.resolveInfo.activityInfo.name);
        Intent choiceIntent = new Intent(this.intent);
        choiceIntent.setComponent(chosenName);
        if(this.interceptor != null) {
            new Intent(choiceIntent);
            // An active interceptor takes over the launch.
            if(this.interceptor.isActive()) {
                return null;
            }
        }

        this.addHistoricalRecord(new HistoricalRecord(chosenName, System.currentTimeMillis(), 1.0F));
        return choiceIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized(this.dataLock) {
            return !this.activities.isEmpty()?((WeightedResolveInfo)this.activities.get(0)).resolveInfo:null;
        }
    }

    /**
     * The record weight is 5 plus the first entry's weight minus the chosen entry's: first 8 and
     * chosen 2 give 5 + 8 - 2 = 11, and choosing the first entry itself gives 5.
     */
    public final void setDefaultActivity(int index) {
        WeightedResolveInfo chosenInfo = (WeightedResolveInfo)this.activities.get(index);
        float weightDelta = 5.0F;
        WeightedResolveInfo defaultInfo = (WeightedResolveInfo)this.activities.get(0);
        if(defaultInfo != null) {
            weightDelta += defaultInfo.weight - chosenInfo.weight;
        } else {
            weightDelta = 1.0F;
        }

        ComponentName chosenName = new ComponentName(chosenInfo.resolveInfo.activityInfo.packageName, chosenInfo.resolveInfo.activityInfo.name);
        this.addHistoricalRecord(new HistoricalRecord(chosenName, System.currentTimeMillis(), weightDelta));
    }
}
