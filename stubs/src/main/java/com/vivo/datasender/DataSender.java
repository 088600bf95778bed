// Stand-in for com.vivo.datasender.DataSender of the vendor data sender service, which no registry
// serves. The service is not here: data handed to it goes to the log only.
package com.vivo.datasender;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class DataSender {

    private static volatile DataSender sInstance;

    private DataSender() {
    }

    public static DataSender getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataSender.class) {
                if (sInstance == null) {
                    sInstance = new DataSender();
                }
            }
        }
        return sInstance;
    }

    public void sendData(int moduleId, List<String> data) {
        Log.d("DataSender", "module " + moduleId + ": " + data);
    }
}
