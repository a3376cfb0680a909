/*
 * Forwards analytics events from React Native to the Sensors Analytics SDK as the RNSensors
 * module. The properties string is parsed into a JSON object and passed with the event name to the
 * SDK's shared instance.
 */
package com.dravozo.aike.rn;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class RNSensors extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    public RNSensors(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNSensors";
    }

    @ReactMethod
    public void track(String eventName,  String properties, Promise promise) {
        JSONObject jsonObject = null;
        if(properties!=null){
            try{
                // A malformed properties string is ignored, and the event is still tracked with
                // null properties.
                jsonObject = new JSONObject(properties);
            }catch (Exception e)
            {

            }
        }

        try {
            SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
            // Resolves null once the SDK call returns; only an exception thrown by track rejects
            // the promise.
            promise.resolve(null);
        }catch (Exception e){
            promise.reject(e);
        }

    }


}
