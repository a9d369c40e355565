/*
 * Shows a clickable list of area codes, each row showing one text view built from the bean's
 * getArea() and getVal() joined with +. setData replaces the list and rebinds every row. Each bind
 * tags the row's text view with its bean and makes the adapter its click listener. onClick then
 * passes the tagged bean to the OnItemClickListener. getData returns the stored list unchanged, so
 * it is null before setData.
 */
package com.draratec.togame.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratec.togame.R;
import com.draratec.togame.bean.TOGameSDKAreaCodeBean;

import java.util.ArrayList;

public class TOGameSDKAreaCodeAdapter extends RecyclerView.Adapter<TOGameSDKAreaCodeAdapter.AreaCodeHolder> implements View.OnClickListener {
    /*
     * =================================================================================================================
     * Attributes
     * =================================================================================================================
     */
    private Context context;
    /**
     * Null until setData; getItemCount reports zero in that state, so onBindViewHolder is never
     * reached with a null list.
     */
    private ArrayList<TOGameSDKAreaCodeBean> data;
    private OnItemClickListener onItemClickListener;

    /*
    * =================================================================================================================
    * Constructors
    * =================================================================================================================
    */
    public TOGameSDKAreaCodeAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    /*
    * =================================================================================================================
    * RecyclerView Adapter
    * =================================================================================================================
    */
    @Override
    public AreaCodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout must contain t1gTvAreaCode. attachToRoot is false because RecyclerView
        // attaches the row itself.
        return new AreaCodeHolder(LayoutInflater.from(context).inflate(R.layout.t1g_area_code,parent,false));
    }

    @Override
    public void onBindViewHolder(AreaCodeHolder holder, int position) {
        TOGameSDKAreaCodeBean codeBean=data.get(position);
        holder.t1gTvAreaCode.setText(codeBean.getArea()+codeBean.getVal());
        // Re-tagged on every bind because holders are recycled, so a click always reports the bean
        // the row currently shows.
        holder.t1gTvAreaCode.setTag(codeBean);
        holder.t1gTvAreaCode.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data==null?0:data.size();
    }

    /*
    * =================================================================================================================
    * Public Methods
    * =================================================================================================================
    */
    public ArrayList<TOGameSDKAreaCodeBean> getData() {
        // Returns the stored reference as is, which may be null; the account history adapter
        // instead creates an empty list.
        return data;
    }

    public void setData(ArrayList<TOGameSDKAreaCodeBean> data) {
        // Keeps the caller's list, not a copy, so changes to it affect what is bound after the
        // next notify call.
        this.data = data;
        notifyDataSetChanged();
    }

    /*
    * =================================================================================================================
    * Listeners
    * =================================================================================================================
    */
    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (onItemClickListener != null) {
            // Only t1gTvAreaCode is given this listener, so no id check is needed. Its tag is
            // always the TOGameSDKAreaCodeBean set in onBindViewHolder.
            onItemClickListener.onAreaCodeItemClick((TOGameSDKAreaCodeBean) v.getTag());
        }
    }

    /*
     * =================================================================================================================
     * Subclasses
     * =================================================================================================================
     */
    class AreaCodeHolder extends RecyclerView.ViewHolder {
        TextView t1gTvAreaCode;

        public AreaCodeHolder(View itemView) {
            super(itemView);
            t1gTvAreaCode=itemView.findViewById(R.id.t1gTvAreaCode);
        }
    }

    /*
     * =================================================================================================================
     * Interfaces
     * =================================================================================================================
     */
    public interface OnItemClickListener {
        void onAreaCodeItemClick(TOGameSDKAreaCodeBean codeBean);
    }


}
