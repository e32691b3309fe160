/*
 * A concrete TitleBarView that inflates the title_bar1 layout into itself, binds the four children
 * by id, and then calls onSubViewsReady. Inflation happens in onFinishInflate and is guarded by a
 * flag, so it happens at most once per instance. The build factories construct an instance and
 * call onFinishInflate themselves, because a view created in code is not finished by a layout
 * inflater.
 */
package com.talmefen.tvatv.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmefen.tvatv.remote.R;

public final class TitleBarView_
    extends TitleBarView {

    private Context context_;
    /**
     * Guards against inflating twice, which would add a second copy of the child views under this
     * frame.
     */
    private boolean mAlreadyInflated_ = false;

    public TitleBarView_(Context context) {
        super(context);
        init_();
    }

    public TitleBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
        // Binding must precede onSubViewsReady, which dereferences these fields.
        imgSplit = ((ImageView) findViewById(R.id.img_split));
        txtTitle = ((TextView) findViewById(R.id.txt_title));
        btLeft = ((ImageView) findViewById(R.id.bt_left));
        btRight = ((ImageView) findViewById(R.id.bt_right));
        {
            onSubViewsReady();
        }
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.title_bar1, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static TitleBarView build(Context context) {
        TitleBarView_ instance = new TitleBarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static TitleBarView build(Context context, AttributeSet attrs) {
        TitleBarView_ instance = new TitleBarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
