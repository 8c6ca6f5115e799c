/*
 * Shows the first notice of the latest NoticeBean posted on the default EventBus. The event may
 * arrive before or after the view is inflated, so the bean is kept in a field. showNewest runs
 * from both onCreateView and the event handler and does nothing until both the view and the bean
 * are present.
 */
package com.obmenia.sdk.dialog.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.utils.RUtils;

import de.greenrobot.event.EventBus;

/**
 * The notice dialog's "new" tab: the newest notice in full, from the NoticeBean it posts.
 */
public class NewMessageFragment extends Fragment {
    private View contentView;
    private NoticeBean notices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_new_message"), container, false);
        showNewest();
        return contentView;
    }

    public void onEventMainThread(NoticeBean bean) {
        notices = bean;
        showNewest();
    }

    private void showNewest() {
        if (contentView == null || notices == null) {
            return;
        }
        TextView title = (TextView) contentView.findViewById(RUtils.addRInfo("id", "buer_tv_notice_title"));
        TextView time = (TextView) contentView.findViewById(RUtils.addRInfo("id", "buer_tv_notice_time"));
        TextView content = (TextView) contentView.findViewById(RUtils.addRInfo("id", "buer_tv_notice_content"));
        // An empty list sets the title and also clears the time and the content, so no text from
        // an earlier bean is left on screen.
        if (notices.getData().isEmpty()) {
            title.setText("暂无新公告");
            time.setText("");
            content.setText("");
            return;
        }
        // The first entry is the one shown, so the order of the list decides which notice appears.
        NoticeBean.DataBean newest = notices.getData().get(0);
        title.setText(newest.getTitle());
        time.setText(newest.getTime());
        content.setText(newest.getContent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
