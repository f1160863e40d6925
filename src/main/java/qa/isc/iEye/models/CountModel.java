/*
 * Parses a single count value from a top-level JSON object, matching the "Count" key by field
 * name.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;

public class CountModel {

    int Count;

    public static CountModel fromJson(String msg){
        return new Gson().fromJson(msg, CountModel.class);
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }
}
