package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import host.Phone;
import host.Screen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionIndexActivityTest {

    private Phone phone;

    @After
    public void shutdown() {
        phone.shutdown();
    }

    @Test
    public void aBrowseLinkShowsTheIndexRowsAndOpensAShow() throws Exception {
        phone = new Phone().boot();
        Screen screen = new Screen(phone);
        KatapyChannelApplication.getInstance(phone.app).setUser(User.fromJSON(new JSONObject(phone.backend.user("user@example.com"))));
        phone.launch();
        screen.nav("action_settings");
        screen.item("dynamicListView", 0);
        screen.item("dynamicListView", 0);

        assertTrue(phone.top() instanceof SelectionIndexActivity);
        List<String> titles = new ArrayList<>();
        for (View row; (row = screen.find("text_row_title@" + titles.size())) != null; ) {
            titles.add(((TextView) row).getText().toString());
        }
        assertEquals(List.of("Series", "Episodes", "Movies"), titles);
        assertEquals(7, ((ViewGroup) screen.find("thumbnails@1")).getChildCount());

        screen.item("thumbnails@0", 0);
        Intent show = phone.top().getIntent();
        assertTrue(phone.top() instanceof ShowActivity);
        assertEquals("main", show.getStringExtra("channel"));
        assertEquals("river-tales", show.getStringExtra("gallerycd"));
    }
}
