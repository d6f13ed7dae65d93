/*
 * First registration step: the user picks person or company, and the choice is passed on to
 * RegisterActivity. Tapping either option repaints two pairs of circles like a radio group and
 * records the choice in selectRole. Next sends selectRole as an int extra, and the title's left
 * area closes the screen.
 */
package com.cyvovex.carrier.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.tools.DataInitTool;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.util.DialogUtil;

/**
 * 选择角色页
 */
public class ChooseRoleActivity extends BaseActivity implements View.OnClickListener {

    private Dialog mLoadingDialog;//加载页

    private String userPhone;
    private String password;

    private LinearLayout llPerson;//个人
    private LinearLayout llCompany;//公司
    private LinearLayout llNext;//下一步

    private RelativeLayout rlBigCircle1;//圆1
    private RelativeLayout rlBigCircle2;//圆2

    private ImageView ivSmallCircle1;//圆1中心点
    private ImageView ivSmallCircle2;//圆2中心点

    /**
     * Starts as person, so tapping Next without picking an option registers a person.
     */
    private int selectRole = 0;//个人:0 企业:1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_role);
        super.onCreate(savedInstanceState);
    }

    /**
     * 绑定控件
     */
    @Override
    public void initLayout() {
        this.llPerson = (LinearLayout) findViewById(R.id.llPerson);
        this.llCompany = (LinearLayout) findViewById(R.id.llCompany);
        this.llNext = (LinearLayout) findViewById(R.id.llNext);
        this.rlBigCircle1 = (RelativeLayout) findViewById(R.id.rlBigCircle1);
        this.rlBigCircle2 = (RelativeLayout) findViewById(R.id.rlBigCircle2);
        this.ivSmallCircle1 = (ImageView) findViewById(R.id.ivSmallCircle1);
        this.ivSmallCircle2 = (ImageView) findViewById(R.id.ivSmallCircle2);
    }

    @Override
    public void initClick() {
        // The title's left area is not kept in a field, so its listener is attached straight from
        // the lookup.
        findViewById(R.id.llTitleLeft).setOnClickListener(this);
        this.llNext.setOnClickListener(this);
        this.llPerson.setOnClickListener(this);
        this.llCompany.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new DialogUtil(mContext).loading();
        getSharedPreferences(DataInitTool.PREFERENCE_USER_INFO, MODE_PRIVATE);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llPerson:
                // Fills both circles of the first option green and clears both circles of the
                // second, so only one option looks chosen.
                rlBigCircle1.setBackground(getResources().getDrawable(R.drawable.circle_green));
                ivSmallCircle1.setImageDrawable(getResources().getDrawable(R.drawable.circle_green));
                rlBigCircle2.setBackground(getResources().getDrawable(R.drawable.circle_transparent));
                ivSmallCircle2.setImageDrawable(getResources().getDrawable(R.drawable.circle_transparent));
                selectRole = 0;
                break;
            case R.id.llCompany:
                // Mirror of the person branch: the second option turns green and the first is
                // cleared.
                rlBigCircle2.setBackground(getResources().getDrawable(R.drawable.circle_green));
                ivSmallCircle2.setImageDrawable(getResources().getDrawable(R.drawable.circle_green));
                rlBigCircle1.setBackground(getResources().getDrawable(R.drawable.circle_transparent));
                ivSmallCircle1.setImageDrawable(getResources().getDrawable(R.drawable.circle_transparent));
                selectRole = 1;
                break;
            case R.id.llNext:
                intent = new Intent(mContext, RegisterActivity.class);
                // DriverInfoActivity later reads this same selectRole key from its extras: 0
                // becomes ownerType 1 and 1 becomes ownerType 2.
                intent.putExtra("selectRole", selectRole);
                startActivity(intent);
                break;
            default:
                break;

        }
    }
}
