/*
 * Shows the game's endings in a vertical RecyclerView filled by an EndListAdapter, under a toolbar
 * whose back arrow plays a tap sound and closes the screen. On each resume it takes over the
 * shared GameDialogs.currentActivity field.
 */
package com.lorrator.vacationdiscount;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.game.GameDialogs;
import app.game.SoundManager;

import ui.BaseActivity;
import ui.EndListAdapter;

public class EndsOpenedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ends_opened);

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);
        mActionBarToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonTap();
                finish();
            }
        });

        setTitle(R.string.open_endings);

        RecyclerView listView = findViewById(R.id.listView);

        EndListAdapter adapter = new EndListAdapter();
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume, not just in onCreate, because MainActivity and MenuActivity also
        // write this static field when they come to the front, so returning here must take it
        // back.
        GameDialogs.currentActivity = this;
    }
}
