/*
 * Lists saved user accounts in a RecyclerView, each row showing a username and a remove icon.
 * setData swaps in a list and rebinds every row. onBindViewHolder tags both views of a row with
 * that row's TOGameUserBean and sends their clicks to the adapter itself. onClick tells the two
 * views apart by id and hands the tagged bean to the OnItemClickListener. getData creates an empty
 * list on first use, so callers can edit the shown list directly, but their edits appear only
 * after a notify call.
 */
package com.draratec.togame.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.bean.TOGameUserBean;

import java.util.ArrayList;

public class TOGameSDKAccountHistoryAdapter extends RecyclerView.Adapter<TOGameSDKAccountHistoryAdapter.AccountHistoryHolder> implements View.OnClickListener {
    /*
     * =================================================================================================================
     * Attributes
     * =================================================================================================================
     */
    private Context context;
    /**
     * Null until setData or getData runs; getItemCount treats null as an empty list.
     */
    private ArrayList<TOGameUserBean> data;
    /**
     * May be null; onClick checks it before each call, so with no listener clicks are ignored.
     */
    private OnItemClickListener onItemClickListener;

    /*
    * =================================================================================================================
    * Constructors
    * =================================================================================================================
    */
    public TOGameSDKAccountHistoryAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    /*
    * =================================================================================================================
    * RecyclerView Adapter
    * =================================================================================================================
    */
    @Override
    public AccountHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The layout must hold
        // t1gTvAccount and t1gIvRemove, or the holder's fields are null and binding fails.
        return new AccountHistoryHolder(LayoutInflater.from(context).inflate(R.layout.t1g_account_history, parent, false));
    }

    @Override
    public void onBindViewHolder(AccountHistoryHolder holder, int position) {
        // Only reached when getItemCount is above zero, so data is non-null here.
        TOGameUserBean userBean = data.get(position);
        String accountStr = userBean.getUsername();
        holder.t1gTvAccount.setText(accountStr);
        // Tags are reset on every bind because holders are recycled; without this, a reused row
        // would report the account it showed before. Both views carry the same bean, so either
        // click names the same account.
        holder.t1gTvAccount.setTag(userBean);
        holder.t1gIvRemove.setTag(userBean);
        // One adapter instance listens for every row, and onClick picks the callback from the view
        // id.
        holder.t1gTvAccount.setOnClickListener(this);
        holder.t1gIvRemove.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /*
    * =================================================================================================================
    * Public Methods
    * =================================================================================================================
    */
    public ArrayList<TOGameUserBean> getData() {
        // Keeps the new list, so the returned reference is the one being displayed. For example,
        // removing a bean from it and then calling notifyDataSetChanged drops that row.
        if (data == null) data = new ArrayList<>();
        return data;
    }

    public void setData(ArrayList<TOGameUserBean> data) {
        // Stores the caller's reference rather than a copy, so later changes to that list reach
        // the adapter.
        this.data = data;
        // Rebinds all rows, with no per-item change animation.
        notifyDataSetChanged();
    }

    /*
    * =================================================================================================================
    * Listeners
    * =================================================================================================================
    */
    @Override
    public void onClick(View v) {
        // Ids come from the inflated row layout; clicks on any other view do nothing.
        if (v.getId() == R.id.t1gTvAccount) {
            if (onItemClickListener != null) {
                // The cast relies on onBindViewHolder having tagged this view with a
                // TOGameUserBean.
                onItemClickListener.onAccountHistoryItemClick((TOGameUserBean) v.getTag());
            }
        } else if (v.getId() == R.id.t1gIvRemove) {
            if (onItemClickListener != null) {
                onItemClickListener.onRemoveAccountHistoryClick((TOGameUserBean) v.getTag());
            }
        }
    }

    /*
     * =================================================================================================================
     * Subclasses
     * =================================================================================================================
     */
    class AccountHistoryHolder extends RecyclerView.ViewHolder {
        TextView t1gTvAccount;
        ImageView t1gIvRemove;

        public AccountHistoryHolder(View itemView) {
            super(itemView);
            t1gTvAccount = itemView.findViewById(R.id.t1gTvAccount);
            t1gIvRemove = itemView.findViewById(R.id.t1gIvRemove);
        }
    }

    /*
     * =================================================================================================================
     * Interfaces
     * =================================================================================================================
     */
    public interface OnItemClickListener {
        void onAccountHistoryItemClick(TOGameUserBean userBean);

        void onRemoveAccountHistoryClick(TOGameUserBean userBean);
    }


}
