// Stand-in for the New Relic Android agent's BitmapFactoryInstrumentation (the agent is not used
// here): hands each call on to android.graphics.BitmapFactory.
package com.newrelic.agent.android.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactoryInstrumentation {

    public static Bitmap decodeFile(String pathName) {
        return BitmapFactory.decodeFile(pathName);
    }
}
