/*
 * Collects one or more trailers chosen in AddTrailerActivity and then passes them, with the data
 * from earlier screens, to DriverInfoActivity. Each result returned from AddTrailerActivity adds
 * an ID to trailerList and a row to mListData, which feeds the list adapter. Duplicate IDs are
 * refused. Done requires at least one trailer.
 */
package com.cyvovex.carrier.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvovex.carrier.R;
import com.cyvovex.carrier.adapter.AddTrailerListAdapter;
import com.cyvovex.common.activity.BaseActivity;
import com.cyvovex.common.tool.ToastTool;
import com.cyvovex.common.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrailerInfoActivity extends BaseActivity implements View.OnClickListener {
	private Dialog mLoadingDialog;// 提示用

	private LinearLayout llTitleLeft;
	private TextView tvTitleLeft;
	private TextView tvTitleName;
	private RelativeLayout rlTitleLayout;

	/**
	 * Extras received from the previous step; they are forwarded whole to DriverInfoActivity.
	 */
	private Bundle bundle;// 界面数据

	private LinearLayout llAdd;
	private ListView lvList;
	private Button btnBack;
	private Button btnDone;

	/**
	 * IDs in the order they were added; the order matches the rows in mListData.
	 */
	private ArrayList<String> trailerList;

	private AddTrailerListAdapter mAddTrailerListAdapter;
	private List<Map<String, Object>> mListData;// 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_trailer_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle() {
		llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
		tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		rlTitleLayout = (RelativeLayout) findViewById(R.id.rlTitleLayout);

		tvTitleName.setText("挂车信息");
	}

	@Override
	public void initLayout() {
		llAdd = (LinearLayout) findViewById(R.id.llAdd);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnDone = (Button) findViewById(R.id.btnDone);
		lvList = (ListView) findViewById(R.id.lvList);

	}

	@Override
	public void initClick() {
		llTitleLeft.setOnClickListener(this);
		llAdd.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnDone.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mContext = this;
		mLoadingDialog = new DialogUtil(mContext).loading();

		trailerList = new ArrayList<>();// 已添加的挂车ID

		// 界面数据
		bundle = getIntent().getExtras();
		mAddTrailerListAdapter = new AddTrailerListAdapter(mContext);
		lvList.setAdapter(mAddTrailerListAdapter);
		mListData = new ArrayList<Map<String, Object>>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
		case R.id.llTitleLeft: {
			finish();
			break;
		}

		case R.id.btnDone: {
			// With no trailer added, the screen stays open and shows a toast.
			if (trailerList.size() >= 1) {
				Intent it = new Intent(mContext, DriverInfoActivity.class);
				it.putExtras(bundle);
				// The added IDs are sent as a String ArrayList extra alongside the forwarded
				// bundle.
				it.putExtra("semitrailerIDs", trailerList);
				startActivity(it);
			} else {
				ToastTool.toastByString(mContext, "请添加挂车");
			}
			break;

		}

		case R.id.llAdd: {
			Intent it = new Intent(mContext, AddTrailerActivity.class);
			// Request code 0 is the value onActivityResult checks for.
			startActivityForResult(it, 0);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so cancelled or failed picks are ignored.
		if (resultCode == -1 && requestCode == 0) {
			String addId = data.getExtras().getString("id");
			String addName = data.getExtras().getString("name");

			// Matching is by ID only; the same trailer under a different name is still refused.
			if (trailerList.indexOf(addId) >= 0) {// 已经存在
				ToastTool.toastByString(mContext, "此挂车信息已经添加，请核查");
			} else {
				trailerList.add(addId);

				Map<String, Object> mapData;

				mapData = new HashMap<String, Object>();
				// "No" is a 1-based position: the first trailer gets 1, the second gets 2, and so
				// on.
				mapData.put("No", trailerList.size());
				mapData.put("ID", addId);
				mapData.put("Name", addName);
				mListData.add(mapData);
				mAddTrailerListAdapter.setData(mListData);

				// Hiding the add row after the first successful add leaves no way on this screen
				// to add more, and the green background marks Done as ready.
				llAdd.setVisibility(View.GONE);
				btnDone.setBackground(getResources().getDrawable(R.drawable.corner_shape_green));
			}
		}
	}
}
