/*
 * Composite row that inflates a shared row layout into itself and then applies XML attributes for
 * title, info, hint, input type, arrow and header look. Info text is kept in both an editable
 * field and a read-only text view, and the arrow and header settings decide which one is shown.
 * Setters ignore null, so an attribute left out of the XML keeps the layout's own text.
 */
package com.cyvovex.common.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvovex.common.R;

/**
 * 封装了一个标题和编辑文本框，可以自定义属性，通过代码获取自定义view
 */

public class ListItemLayout extends RelativeLayout {
    private Context mContext;
    private View mView;
    private TextView tvTitle, tvInfo;
    private EditText etInfo;
    private String title;
    private String info;
    private String hint;
    private ImageView ivRightArrow;
    private View.OnClickListener onClickListener;
    private RelativeLayout rlListItem;

    private int inputType; // 键盘样式调用系统弹键盘

    private boolean isShowRightArrow = true;  // 是否显示右侧箭头
    private boolean isTitle = false; //是否为头部

    public ListItemLayout(Context context) {
        this(context, null);
    }

    public ListItemLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ListItemLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context,attributeSet);
    }

    private void init(Context context, AttributeSet attrs){
        this.mContext = context;
        // With attachToRoot set to true, inflate returns this layout itself, so a listener set on
        // mView covers the whole row.
        mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_common,this,true);

        tvTitle = (TextView)mView.findViewById(R.id.tvTitle);
        etInfo = (EditText)mView.findViewById(R.id.etInfo);
        ivRightArrow = (ImageView) mView.findViewById(R.id.ivRightArrow);
        rlListItem = (RelativeLayout) mView.findViewById(R.id.rlListItem);
        tvInfo =  (TextView)mView.findViewById(R.id.tvInfo);

        /// 自定义属性 获取元素的值
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ListItemLayout);
        setTitleText(ta.getString(R.styleable.ListItemLayout_title_text));
        setInfoText(ta.getString(R.styleable.ListItemLayout_info_text));
        setHintText(ta.getString(R.styleable.ListItemLayout_hint_text));
        // The default of 1 equals InputType.TYPE_CLASS_TEXT.
        setInputType(ta.getInt(R.styleable.ListItemLayout_input_type,1)); // 1：普通文本
        setShowRightArrowImg(ta.getBoolean(R.styleable.ListItemLayout_show_right_arrow,true));
        // This call must come after setShowRightArrowImg, because header mode overrides the field
        // visibility that the arrow setting picked. For example, show_right_arrow false with
        // is_title true still ends with tvInfo shown and etInfo gone.
        setTitleModel(ta.getBoolean(R.styleable.ListItemLayout_is_title,false)); //自定义属性 是否为头部
        ta.recycle();
    }

    public void setViewOnlickListener(OnClickListener listener){
        onClickListener = listener;
        mView.setOnClickListener(onClickListener);
    }

    public void addTextChangedListener(TextWatcher watcher){
        etInfo.addTextChangedListener(watcher);
    }

    //获取自定义属性（也可通过代码获取）
    public  String getTitleText(){
        return title;
    }

    //可通过代码set自定义属性
    public void setTitleText(String str){
        // A null value, as returned for an attribute missing from the XML, leaves the stored title
        // and the text view unchanged.
        if (str != null){
            title = str;
            tvTitle.setText(title);
        }
    }

    //获取自定义属性（也可通过代码获取 输入文本框或类型）
    public  String getInfoText(){
        // Reads the editable field's current text rather than the stored info, so anything the
        // user typed is returned, even while that field is hidden.
        String infoText = etInfo.getText().toString();
        return infoText;
    }

    //可通过代码set自定义属性（输入文本框或类型 赋值）
    public void setInfoText(String str){
        // Writes the text to both widgets, so whichever one is visible displays it.
        if (str != null){
            info = str;
            etInfo.setText(info);
            tvInfo.setText(info);
        }
    }

    //获取自定义属性（也可通过代码获取  输入框hint）
    public String getHintText(){
        return hint;
    }
    //可通过代码set自定义属性（也可通过代码设置 输入框hint）
    public  void setHintText(String str){
        if (str != null){
            hint = str;
            etInfo.setHint(hint);
            tvInfo.setHint(hint);
        }
    }

    // 是否显示右侧箭头
    public boolean isShowRightArrowImg(){
        return  isShowRightArrow;
    }
    public void  setShowRightArrowImg(boolean isShow){
        isShowRightArrow = isShow;
        // Arrow rows show the read-only view and hide the editable field, and rows without an
        // arrow do the reverse. For example, passing false leaves etInfo visible and both tvInfo
        // and the arrow gone.
        etInfo.setVisibility(isShowRightArrow?GONE:VISIBLE);
        tvInfo.setVisibility(isShowRightArrow?VISIBLE:GONE);
        ivRightArrow.setVisibility(isShow?VISIBLE:GONE);
    }


    public boolean isTitleModel(){
        return isTitle;
    }
    public void setTitleModel(boolean title){
        isTitle = title;
        // Only a true value changes visibility. Passing false leaves the widgets as they are, so
        // setShowRightArrowImg has to be called again to restore the editable field.
        if (isTitle){
            etInfo.setVisibility(GONE);
            tvInfo.setVisibility(VISIBLE);
        }
        // Header rows get a light grey fill on both the row and the text view, and other rows get
        // white.
        rlListItem.setBackgroundColor(isTitle?Color.parseColor("#e0e0e0"):Color.WHITE);
        tvInfo.setBackgroundColor(isTitle?Color.parseColor("#e0e0e0"):Color.WHITE);
    }

    // 只切换内部列表项的可见性
    @Override
    public void setVisibility(int visibility) {
        // Does not call super, so only the inner rlListItem changes and this view's own
        // getVisibility result stays as it was.
        rlListItem.setVisibility(visibility);
    }




    //输入框的样式
    public int getInputType(){
        return inputType;
    }

    public void setInputType(int type){
        inputType = type;
        etInfo.setInputType(inputType);
    }

}
