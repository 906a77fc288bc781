/*
 * Tracks activities in a stack, newest last, through one lazily created shared instance, and
 * finishes them singly, by class or all together. Entries already finishing are pruned before
 * adding, before finishing the newest and before logging, so those calls see only open activities.
 */
package com.zenmeno.share.maintenance.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zenmeno.share.maintenance.activity.home.MainMapActivity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the activities added to it, newest last, so they can be finished together or by class.
 */
public class GoloActivityManager {

    private static final String TAG = "GoloActivityManager";
    private static GoloActivityManager instance;
    /**
     * Holds each activity at most once, since addActivity skips one already present.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    private GoloActivityManager() {
    }

    public static synchronized GoloActivityManager create() {
        if (instance == null) {
            instance = new GoloActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        removeFinished();
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * Finishes the newest activity still open.
     */
    public void finishActivity() {
        removeFinished();
        if (!activityStack.isEmpty()) {
            // After pruning, the last element is the newest activity not yet finishing.
            finishActivity(activityStack.lastElement());
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed even if already finishing; an activity not in the stack is still finished.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishActivity(Class<?> cls) {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            // Exact class match only: instances of subclasses are kept.
            if (activity.getClass().equals(cls)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop, because removing inside the for-each would make the iterator
        // throw.
        activityStack.clear();
    }

    /**
     * Finishes the given activity and every kept one, and brings the main map back.
     */
    public void finishAndBackHome(Activity activity) {
        Intent intent = new Intent(activity, MainMapActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainMapActivity already in the task, closing the
        // activities above it and handing it the intent, instead of creating another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        finishAllActivity();
        // Covers an activity that was never added; one already finished above is skipped by the
        // isFinishing check.
        finishActivity(activity);
    }

    public void AppExit() {
        finishAllActivity();
    }

    /**
     * Logs the activities kept now, oldest first.
     */
    public void selectAllActivityStack() {
        removeFinished();
        for (Activity activity : activityStack) {
            Log.d(TAG, activity.getClass().getName());
        }
    }

    private void removeFinished() {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isFinishing()) {
                iterator.remove();
            }
        }
    }
}
