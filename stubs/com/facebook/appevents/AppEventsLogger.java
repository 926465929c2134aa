// Stand-in for Facebook App Events (not served as a jar): logs each event under the tag
// "FacebookEvents" so a run can read it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("FacebookEvents", eventName + " " + parameters);
    }
}
