/*
 * Shows a web page whose address, title and title-bar visibility arrive as intent extras.
 * initTitle and initLayout bind the views, and initClick makes the title's left area close the
 * screen. initData then sets up the WebView, loads the url and applies the title settings. It uses
 * views bound in the other two methods, so it must run after them.
 */
package com.cyvovex.carrier.activity.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.common.activity.BaseActivity;

public class CommonWebActivity extends BaseActivity implements View.OnClickListener{

    private String url;
    private Context mContext;

    private LinearLayout llTitleLeft;//左Layout
    private LinearLayout llTitleRight;//右Layout
    private TextView tvTitleLeft;//左Text
    private TextView tvTitleName;//标题Text
    private TextView tvTitleRight;//右Text
    private RelativeLayout rlTitleLayout;//Title Layout

    private WebView wvOrgPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist for any view binding
        // reached from the base class's creation.
        setContentView(R.layout.activity_common_web);
        super.onCreate(savedInstanceState);
    }

    /**
     * 绑定Title控件
     */
    @Override
    public void initTitle() {
        this.llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        this.tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        this.tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        this.rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
        this.llTitleRight = (LinearLayout) findViewById(R.id.llTitleRight);
        this.tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
        this.tvTitleName.setText("详情");
    }

    /**
     * 绑定内容控件
     */
    @Override
    public void initLayout() {
        wvOrgPage = (WebView) findViewById(R.id.wvOrgPage);
    }

    @Override
    public void initClick() {
        this.llTitleLeft.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = this;

        wvOrgPage.getSettings().setJavaScriptEnabled(true);
        wvOrgPage.getSettings().setSupportZoom(true);
        wvOrgPage.getSettings().setBuiltInZoomControls(true);
        // Wide viewport together with overview mode makes a page start zoomed out to fit the
        // screen width.
        wvOrgPage.getSettings().setUseWideViewPort(true);
        wvOrgPage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvOrgPage.getSettings().setLoadWithOverviewMode(true);
        // Both overloads return false, so tapped links load inside this WebView instead of going
        // to another app. The String form serves older platforms and the request form serves newer
        // ones.
        wvOrgPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });

        Bundle bundle = getIntent().getExtras();
        // The fixed 详情 title set in initTitle is replaced here by the caller's title extra.
        this.tvTitleName.setText(bundle.getString("title"));
        url = bundle.getString("url");
        wvOrgPage.loadUrl(url);

        // getInt returns 0 when the extra is absent, so the title bar is hidden unless the caller
        // passes a nonzero hastitlebar.
        if(bundle.getInt("hastitlebar") == 0)
        {
            this.rlTitleLayout.setVisibility(View.GONE);
        }
        // When the keyboard opens over an input on the page, the window pans instead of resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llTitleLeft:
                finish();
                break;
        }
    }
}
