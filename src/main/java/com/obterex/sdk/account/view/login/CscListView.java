/*
 * Shows a scrollable list of FPConfig.CscCountry entries inside a rounded, bordered box with no
 * scrollbar. Each row has the entry's csc value with a leading "+" at the start edge and its name
 * at the end edge. setData wraps the given list in a new CscAdapter and installs it. The adapter
 * builds each row's views in code once and reuses them through a ViewHolder stored as the row's
 * tag. Every size except the one-pixel row separator goes through the shared funSizeAdapter, so
 * all sizes scale together.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPConfig;

import java.util.List;

public class CscListView extends ListView {
    /**
     * Shared by initView and by every row the inner CscAdapter builds. Corner radius, stroke
     * width, row height and margins are all scaled by this one instance.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    public CscListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(funSizeAdapter.realSize(20F));
        bg.setColor(Color.parseColor("#FFFFFFFF"));
        bg.setStroke(funSizeAdapter.realSize(5F), Color.parseColor("#FFF2F2F2"));
        setBackground(bg);
        // List dividers are switched off because each row draws its own bottom separator line in
        // getView.
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setFastScrollEnabled(false);
    }

    /**
     * Each call replaces the adapter with a new one holding this list reference. getCount reads
     * the list's size, so a null list fails as soon as the list asks for its count.
     */
    public void setData(List<FPConfig.CscCountry> cscList) {
        CscListView.CscAdapter adapter = new CscListView.CscAdapter(cscList);
        setAdapter(adapter);
    }

    public class CscAdapter extends BaseAdapter {
        private final List<FPConfig.CscCountry> cscCountries;

        public CscAdapter(List<FPConfig.CscCountry> cscCountries) {
            this.cscCountries = cscCountries;
        }

        @Override
        public int getCount() {
            return cscCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The entry is read before the branch so that new rows and recycled rows both get
            // fresh text below.
            FPConfig.CscCountry csc = cscCountries.get(position);
            // A null convertView means no row is available to recycle, so the whole row is built
            // and its holder is attached as the tag. Otherwise the holder is read back from the
            // tag, which works only for rows built by this branch.
            if (convertView == null) {
                holder = new ViewHolder();
                RelativeLayout rlytItem = new RelativeLayout(getContext());
                convertView = rlytItem;
                ViewGroup.LayoutParams rlytParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80F));
                rlytItem.setLayoutParams(rlytParams);

                holder.cscText = new TextView(getContext());
                holder.nameText = new TextView(getContext());

                holder.cscText.setTextColor(Color.parseColor("#FF001111"));
                holder.cscText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.cscText.setGravity(Gravity.CENTER);
                // Forcing left-to-right keeps the "+" in front of the digits even in right-to-left
                // locales.
                holder.cscText.setTextDirection(View.TEXT_DIRECTION_LTR);
                RelativeLayout.LayoutParams cscParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cscParams.setMarginStart(funSizeAdapter.realSize(30F));
                rlytItem.addView(holder.cscText, cscParams);

                holder.nameText.setTextColor(Color.parseColor("#FF001111"));
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.nameText.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                nameParams.setMarginEnd(funSizeAdapter.realSize(30F));
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                rlytItem.addView(holder.nameText, nameParams);

                // One raw pixel high and pinned to the row bottom, so it stays one pixel whatever
                // the scale factor.
                holder.line = new View(getContext());
                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                holder.line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
                rlytItem.addView(holder.line, viewParams);

                rlytItem.setTag(holder);
            } else {
                holder = (CscListView.CscAdapter.ViewHolder) convertView.getTag();
            }
            // Text is set on every call, not only when a row is created, because a recycled row
            // still shows the entry it held before. For a csc of 12 the label reads "+12".
            holder.nameText.setText(csc.name);
            String cscStr = "+" + csc.csc;
            holder.cscText.setText(cscStr);
            return convertView;
        }

        /**
         * Caches a row's child views so that recycled rows skip building the view tree again.
         */
        class ViewHolder {
            TextView cscText;
            TextView nameText;
            View line;
        }

    }

}
