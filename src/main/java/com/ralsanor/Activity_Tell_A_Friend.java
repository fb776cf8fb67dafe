package com.ralsanor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsanor.Utils.AepsUtils;

/**
 * Drawer item "Tell a Friend": lets the user send a short note about the app through any app
 * that accepts plain text (ACTION_SEND).
 */
public class Activity_Tell_A_Friend extends android.support.v7.app.AppCompatActivity {

    private AepsUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tell_a_friend);
        utils = new AepsUtils();

        TextView messageText = (TextView) findViewById(R.id.tvTellAFriend);
        messageText.setText(getString(R.string.screens_tell_a_friend_text, getString(R.string.app_name)));

        Button shareButton = (Button) findViewById(R.id.btnShareApp);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.screens_share_text, getString(R.string.app_name)));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.screens_share_via)));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens home, like the other drawer screens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            utils.navigateToHome(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            utils.navigateToHome(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
