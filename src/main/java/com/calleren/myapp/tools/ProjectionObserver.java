/*
 * Callback that receives each MediaProjection forwarded by ProjectionObservable.onChange.
 */
package com.calleren.myapp.tools;

import android.media.projection.MediaProjection;

public interface ProjectionObserver {

   void onChange(MediaProjection mp);
}
