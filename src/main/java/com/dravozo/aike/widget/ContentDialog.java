/*
 * A DialogFragment with a title, a message and one button. Their texts are plain fields set before
 * showing and read only in onCreateView. The button runs the stored Runnable.
 */
package com.dravozo.aike.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravozo.aike.R;

/**
 * 提示弹窗：标题、内容和一个按钮（文字 mAloneBtnText，点击执行 setAloneClick 设置的动作）。
 * 不能点外部或返回键关闭，只能点按钮。
 */
public class ContentDialog extends DialogFragment {
    private String mTitle;
    private String mContent;
    private String mAloneBtnText;
    private Runnable mAloneClick;

    public String getMTitle() {
        return mTitle;
    }

    /**
     * Takes effect only if called before onCreateView; the view is not refreshed afterwards.
     */
    public void setMTitle(String title) {
        mTitle = title;
    }

    public String getMContent() {
        return mContent;
    }

    public void setMContent(String content) {
        mContent = content;
    }

    public String getMAloneBtnText() {
        return mAloneBtnText;
    }

    public void setMAloneBtnText(String text) {
        mAloneBtnText = text;
    }

    public void setAloneClick(Runnable click) {
        mAloneClick = click;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Blocks both the back key and outside taps. The button does not dismiss the dialog by
        // itself, so the Runnable must close it if it should go away.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_content, container, false);
        ((TextView) view.findViewById(R.id.vTvContentTitle)).setText(mTitle);
        ((TextView) view.findViewById(R.id.vTvContentMsg)).setText(mContent);
        TextView button = view.findViewById(R.id.vTvContentBtn);
        button.setText(mAloneBtnText);
        button.setOnClickListener(v -> {
            // With no Runnable set, a tap does nothing and the dialog stays open.
            if (mAloneClick != null) mAloneClick.run();
        });
        return view;
    }
}
