/*
 * Shows one image, given by the src extra, in a pinch-zoom view and lets the user save a copy of
 * it. The left title area closes the screen. The right area, labelled 保存, copies src to a
 * timestamp-named jpg, asks the media scanner to index the copy and shows the saved path in a
 * toast. src is read in initData and reused by the save handler, so saving depends on initData
 * having run first.
 */
package com.cyvovex.carrier.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DateUtil;
import com.cyvovex.common.util.FileManagerUtil;
import com.cyvovex.common.view.PinchImageView;

import java.io.File;

public class ImageViewActivity extends BaseActivity implements View.OnClickListener{

    private String src;

    private LinearLayout llTitleLeft;//左Layout
    private LinearLayout llTitleRight;//右Layout
    private TextView tvTitleLeft;//左Text
    private TextView tvTitleName;//标题Text
    private TextView tvTitleRight;//右Text
    private RelativeLayout rlTitleLayout;//Title Layout

    private PinchImageView pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_view);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {
        pic = (PinchImageView) findViewById(R.id.pic);
    }

    @Override
    public void initTitle() {
        this.llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
        this.tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        this.tvTitleName = (TextView) findViewById(R.id.tvTitleName);
        this.rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);
        this.tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
        this.llTitleRight = (LinearLayout) findViewById(R.id.llTitleRight);
        this.tvTitleName.setText("图片");
        this.tvTitleRight.setText("保存");
    }

    @Override
    public void initData() {
        mContext = this;
        src = getIntent().getExtras().getString("src");
        // ImageLoader loads src in the background and places the result in the zoomable view.
        ImageLoader.getInstance().displayImage(src, pic);
    }

    @Override
    public void initClick() {
        this.llTitleLeft.setOnClickListener(this);
        this.llTitleRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llTitleRight:
                // The file is saved under CyvovexImage beneath the package path prefix and named
                // from the local timestamp plus ".jpg".
                String dir = DataInitTool.getInstance().getPackagePathPrefix() + "/CyvovexImage/";
                // Because the name comes from the local timestamp, saves made at different
                // timestamps go to different files instead of overwriting one another.
                String path = dir + DateUtil.getTimeStampByLocal() + ".jpg";
                FileManagerUtil fileManagerUtil = new FileManagerUtil(getApplicationContext());
                // The copy starts from the same src string that was displayed, not from the
                // decoded bitmap in the view.
                fileManagerUtil.copyFileData(src, path, false);
                // The scan broadcast adds the new file to the media store, so gallery apps can
                // list it.
                Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanner.setData(Uri.fromFile(new File(path)));
                mContext.sendBroadcast(scanner);
                ToastTool.toastByString(mContext, "已保存到：" + path);
                break;
        }
    }
}
