/*
 * Shows Wi-Fi scan results as a drop-down pop-up under an anchor view. The constructor inflates
 * the layout and builds a RecyclerView whose adapter shares this window's list and click listener.
 * showPopupWindow toggles the pop-up and sizes its height from the anchor height and the list
 * size. update swaps the list in both places, so the next show uses the new count.
 */
package com.melrirex.superihoco.wifinet.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrirex.superihoco.wifinet.R;

import java.util.List;

public class SoftApPopwindow extends PopupWindow {

        private Context mContext;
        private List<ScanResult> data;
        private SoftApPopwindowAdapter adapter;

        public SoftApPopwindow(Context context, List<ScanResult> data, SoftApPopwindowAdapter.OnItemClickListener listener) {
                super(context);
                mContext = context;
                this.data = data;
                init(listener);
        }

        public void showPopupWindow(View view){
                // The width is set in pixels converted from 267.5 dp on every call, even when the
                // anchor is null and nothing is shown.
                setWidth(dp2px(mContext, 267.5f));
                if (view == null) {
                        return;
                }
                // Calling this while the pop-up is showing closes it, so repeated calls toggle it
                // open and shut.
                if (!isShowing()) {
                        Rect outRect = new Rect();
                        view.getGlobalVisibleRect(outRect);
                        int anchorHeight = view.getHeight();
                        if (null != data) {
                                // Height is the anchor height times the number of results, clamped
                                // to between one and five rows. With a 48 px anchor, 7 results
                                // give 240 px, 3 give 144 px, and 0 or 1 give 48 px; a null list
                                // also gives one row.
                                if (data.size()>5) {
                                        setHeight(anchorHeight * 5);
                                } else if (data.size()<2) {
                                        setHeight(anchorHeight);
                                } else {
                                        setHeight(anchorHeight * data.size());
                                }
                        }else{
                                setHeight(anchorHeight);
                        }
                        showAsDropDown(view,0,0);
                } else {
                        dismiss();
                }

        }

        public List<ScanResult> getData() {
                return data;
        }

        public void dismissPopupWindow(){
                if (isShowing()) {
                        dismiss();
                }
        }

        public void update(List<ScanResult> data){
                this.data = data;
                if (null != adapter) {
                        adapter.update(data);
                }
        }

        private void init(SoftApPopwindowAdapter.OnItemClickListener listener) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_softap_popwindow, null);
                setContentView(view);
                setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                // Above API level 22 the window takes focus and has no background. On older levels
                // it stays unfocusable, accepts outside touches and gets a fully transparent
                // background.
                if (Build.VERSION.SDK_INT > 22){
                        setFocusable(true);
                        setBackgroundDrawable(null);
                }else {
                        setFocusable(false);
                        setOutsideTouchable(true);
                        setBackgroundDrawable(new ColorDrawable(0x00000000));
                }

                RecyclerView recyclerView = view.findViewById(R.id.layout_softap_recview);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                adapter = new SoftApPopwindowAdapter(data);
                adapter.setOnItemClickListener(listener);
                recyclerView.setAdapter(adapter);
        }

        /**
         * dp2px
         */
        private int dp2px(Context context, float dpVal) {
                // Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.75,
                // 267.5 dp gives 735.625 + 0.5 = 736.125, so the result is 736.
                return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
        }

}
