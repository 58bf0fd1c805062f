/*
 * Process-wide static slot for a list of string-keyed maps; setData replaces the reference without
 * copying, so all callers share one list.
 */
package com.jalsalor.player;

import java.util.ArrayList;
import java.util.HashMap;

public class DataHolder {
    private static ArrayList<HashMap<String, Object>> data = new ArrayList<>();

    public static void setData(ArrayList<HashMap<String, Object>> data) {
        DataHolder.data = data;
    }

    public static ArrayList<HashMap<String, Object>> getData() {
        return data;
    }
}
