/*
 * Keeps one shared list of ProjectionObserver instances and forwards each MediaProjection passed
 * to onChange to all of them in registration order. getInstance creates the single instance lazily
 * under a class lock.
 */
package com.calleren.myapp.tools;

import android.media.projection.MediaProjection;

import java.util.ArrayList;
import java.util.List;

public class ProjectionObservable {
    private static ProjectionObservable observable;
    private List<ProjectionObserver> observers=new ArrayList<>();

    private ProjectionObservable(){}

    public static ProjectionObservable getInstance() {
        if (observable == null) {
            synchronized (ProjectionObservable.class) {
                if (observable == null) {
                    observable = new ProjectionObservable();
                }
            }
        }
        return observable;
    }

    public void onChange(MediaProjection mp) {
        // Observers must not register or unregister from inside their callback on this thread,
        // since the ArrayList iterator would then throw ConcurrentModificationException.
        for (ProjectionObserver observer : observers) {
            observer.onChange(mp);
        }
    }

    /**
     * Duplicates are allowed and are notified once per registration; unregister removes only the
     * first match.
     */
    public void register(ProjectionObserver ob) {
        observers.add(ob);
    }

    public void unregister(ProjectionObserver ob) {
        observers.remove(ob);
    }
}
