/*
 * Shows the message list as tabbed pages. A pager adapter supplies the pages and the tab strip is
 * bound to the ViewPager. The screen uses its own title bar, whose left area closes the activity.
 */
package com.cyvovex.carrier.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.adapter.MessageListPagerAdapter;

public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden because the layout provides its own title bar.
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_common_tab);

        final MessageListPagerAdapter sectionsPagerAdapter = new MessageListPagerAdapter(this, getSupportFragmentManager());
        final ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // Binding the tabs to the pager creates one tab per adapter page and keeps the selection
        // in sync with swipes.
        tabs.setupWithViewPager(viewPager);

        LinearLayout llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        TextView tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        tvTitleName.setText("消息");
        final MessageActivity mContent = this;
        llTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContent.finish();
            }
        });
    }
}
