/*
 * Feeds a RecyclerView with rows of AccountData. Each row is an AccountItemView created in
 * onCreateViewHolder and filled in onBindViewHolder. The caller replaces the whole list through
 * updateList. A tap on a row goes to the AccountClickListener given at construction, which may be
 * null.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> {
    private List<AccountData> accountDataList = new ArrayList<>();
    private AccountData selectAccount = null;
    private AccountClickListener accountClickListener;

    public AccountAdapter(AccountClickListener accountClickListener) {
        setHasStableIds(true);
        this.accountClickListener = accountClickListener;
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row; a null list would make
     * getItemCount throw.
     */
    public void updateList(List<AccountData> accountDataList) {
        this.accountDataList = accountDataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AccountItemView accountItemView = new AccountItemView(parent.getContext());
        return new AccountHolder(accountItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountHolder holder, int position) {
        // The second argument is always true here, so every row shows its arrow.
        holder.view.setData(accountDataList.get(position),true);
        holder.view.setOnClickListener(v->{
            if (accountClickListener != null){
                accountClickListener.onAccountClick(accountDataList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return accountDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the row at the same
        // position.
        return position;
    }

    public static class AccountHolder extends RecyclerView.ViewHolder {
        private final AccountItemView view;

        public AccountHolder(View itemView) {
            super(itemView);
            view = (AccountItemView) itemView;
        }
    }

    public interface AccountClickListener {
        void onAccountClick(AccountData account);
    }
}
