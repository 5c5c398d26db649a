/*
 * Holds the Korean consent rows for a RecyclerView: each SelectPrivacyData carries a message and a
 * checked flag, and each row is an FPCheckBox bound from it. Tapping a row flips its flag and
 * rebinds that row. setAllChecked sets every flag at once, and updateList swaps in a new list and
 * redraws all rows.
 */
package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.utils.FunSizeAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectPrivacyAdapter extends RecyclerView.Adapter<SelectPrivacyAdapter.SelectPrivacyHolder> {

    private final Activity activity;
    private List<SelectPrivacyData> privacyDataList;
    private SelectPrivacyData selectAccount;
    /**
     * Size helper passed to every FPCheckBox created in onCreateViewHolder.
     */
    private FunSizeAdapter adapter;

    public SelectPrivacyAdapter(Activity activity, FunSizeAdapter adapter) {
        this.activity = activity;
        privacyDataList = new ArrayList<>();
        selectAccount = null;
        this.adapter = adapter;

        // Ids are simply positions, as getItemId returns, and this adapter only replaces the list
        // whole or changes flags in place, never reordering rows.
        setHasStableIds(true);
    }

    public void updateList(List<SelectPrivacyData> privacyDataList) {
        // Keeps the caller's list itself rather than a copy, so flag changes made here show up in
        // the caller's list too.
        this.privacyDataList = privacyDataList;
        notifyDataSetChanged();
    }

    public void setAllChecked() {
        // Only the flags change, so one full notify redraws each row with its box checked.
        if (privacyDataList != null) {
            Iterator<SelectPrivacyData> iterator = privacyDataList.iterator();
            while (iterator.hasNext()){
                iterator.next().selectStatus = true;
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SelectPrivacyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FPCheckBox fpCheckBox = new FPCheckBox(false, parent.getContext(), adapter);
        return new SelectPrivacyHolder(fpCheckBox);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectPrivacyHolder holder, int position) {
        holder.updateView(privacyDataList.get(position));
        // The listener is reattached on each bind, replacing the previous one, and it toggles the
        // flag stored in the data rather than reading the box's own state.
        holder.view.setOnClickListener(v -> {
            privacyDataList.get(position).setSelectStatus(!privacyDataList.get(position).selectStatus);
            notifyItemChanged(position);
        });
    }

    @Override
    public int getItemCount() {
        return privacyDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class SelectPrivacyData {
        private String message;
        private boolean selectStatus;

        public SelectPrivacyData(String message) {
            this.message = message;
            this.selectStatus = false;
        }

        public boolean getSelectStatus() {
            return selectStatus;
        }

        public void setSelectStatus(boolean selectStatus) {
            this.selectStatus = selectStatus;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public static class SelectPrivacyHolder extends RecyclerView.ViewHolder {
        private final FPCheckBox view;

        public SelectPrivacyHolder(View itemView) {
            super(itemView);
            view = (FPCheckBox) itemView;
        }

        public void updateView(SelectPrivacyData data) {
            view.setChecked(data.getSelectStatus());
            view.setText(data.getMessage());
            view.setTextColor(Color.rgb(153, 153, 153));
            // The one-argument setTextSize takes scaled pixels, unlike the pixel sizes passed with
            // COMPLEX_UNIT_PX in PrivacyTipsViewImpl.
            view.setTextSize(32f);
        }
    }

}
