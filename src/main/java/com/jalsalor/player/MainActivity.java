/*
 * Builds the start screen: a list with a search box above it. The playlist file in the app's files
 * folder goes to M3U8Utils.convert, along with a path for playlist.json beside it. On success the
 * returned entries become an M3U8Adapter on the list, and on failure the message is shown as a
 * toast. Typing in the search box passes the text to the adapter's filter.
 */
package com.jalsalor.player;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

/**
 * The start: loads playlist.m3u8 from the files folder and shows it as a searchable list.
 */
public class MainActivity extends AppCompatActivity {
    private RecyclerView list;
    /**
     * Null until the playlist loads, and stays null if loading fails.
     */
    private M3U8Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the playlist loads, or after a failure, is ignored.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        File dir = getFilesDir();
        M3U8Utils.convert(new File(dir, "playlist.m3u8").getPath(), new File(dir, "playlist.json").getPath(), new M3U8Utils.RequestDelegate() {
            @Override
            public void onSucces(List<M3U8Entry> model) {
                // M3U8UtilsTest expects this callback on the main looper, so the list is set up
                // here directly.
                adapter = new M3U8Adapter(model);
                list.setAdapter(adapter);
            }

            @Override
            public void onFailed(String response) {
                // onFailed comes on the background queue.
                runOnUiThread(() -> SketchwareUtil.showMessage(MainActivity.this, response));
            }
        });
    }
}
