// Stand-in for the New Relic Android agent's JSONObjectInstrumentation (the agent is not used
// here): hands each call on to org.json.JSONObject.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
