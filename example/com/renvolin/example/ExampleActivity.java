package com.renvolin.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvolin.track.LdTrack;

/**
 * A host app's main activity: it starts LdTrack with the values given as intent extras, then
 * makes one purchase report and one profile report with the values given.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent given = getIntent();
        LdTrack track = LdTrack.getInstance();
        track.init(this, given.getStringExtra("appId"), given.getStringExtra("secretKey"), given.getStringExtra("channelId"));
        String uid = given.getStringExtra("uid");
        track.reportUserPayComplete(uid, given.getStringExtra("productNo"), given.getStringExtra("productName"),
                given.getFloatExtra("productPrice", 0));
        track.reportUserLogin(uid, given.getStringExtra("userName"), given.getStringExtra("telephoneNo"),
                given.getIntExtra("gender", LdTrack.USER_GENDER_OTHER), given.getStringExtra("idNo"), given.getStringExtra("qq"));
    }
}
