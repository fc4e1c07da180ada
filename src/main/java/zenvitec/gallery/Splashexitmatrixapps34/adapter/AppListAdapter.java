/*
 * Adapter for a grid that shows an icon and a name for each AppItem in the list, inflating
 * item_app only when no recycled cell is passed in.
 */
package zenvitec.gallery.Splashexitmatrixapps34.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import zenvitec.gallery.R;
import zenvitec.gallery.Splashexitmatrixapps34.model.AppItem;

/**
 * Grid cells of the exit screen: the app's icon, loaded from its URL, and its name.
 */
public class AppListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AppItem> apps;

    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        // The list is held by reference, so changes to it show after notifyDataSetChanged.
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old icon until Glide finishes; Glide's into cancels the cell's
        // earlier request, so a late load cannot land in a reused cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.img_app_icon);
        TextView name = (TextView) convertView.findViewById(R.id.txt_app_name);
        Glide.with(context).load(apps.get(position).iconUrl)
                .apply(new RequestOptions().placeholder(R.drawable.bg_image)).into(icon);
        name.setText(apps.get(position).appName);
        return convertView;
    }
}
