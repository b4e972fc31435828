/*
 * ArrayAdapter that fills grid cells from AdItem entries, showing each name and an icon loaded by
 * URL through AppController's shared image loader, with looked-up views cached in a ViewHolder on
 * recycled cells.
 */
package dream.villa.knock.lock.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import dream.villa.knock.lock.R;

import java.util.ArrayList;

public class AdsGridAdapter extends ArrayAdapter<AdItem>{

    private int layoutResId;
    Context context;

    ArrayList<AdItem> items = new ArrayList<>();

        /**
         * The layout id is inflated for every cell and must contain appicon and txt_grid_appname;
         * the list is held by reference and shared with the superclass.
         */
        public AdsGridAdapter(Context context, int textViewResourceId, ArrayList<AdItem> list) {
            super(context, textViewResourceId, list);
            this.layoutResId = textViewResourceId;

            this.context = context;
            items = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflate the layout
            if (convertView == null) {
                // Casts the context to Activity, so an adapter built with an application context
                // throws here on the first cell.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutResId, parent, false);
                holder = new ViewHolder();

                holder.icon = convertView.findViewById(R.id.appicon);
                holder.title = convertView.findViewById(R.id.txt_grid_appname);
                // Selected state lets a marquee ellipsize scroll long names, if the layout enables
                // one.
                holder.title.setSelected(true);

                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }

            AdItem item = items.get(position);

            ImageLoader imageLoader = AppController.getInstance().getImageLoader();

            Log.e("TAG", "url"+item.getIconUrl());

            // Icons already held in BitmapLruCache show without a new download; a recycled cell
            // given a new URL drops its earlier load.
            holder.icon.setImageUrl(item.getIconUrl(), imageLoader);
            holder.title.setText(item.getName());

            return convertView;
        }

    private class ViewHolder {
        TextView title;
        NetworkImageView icon;
    }
}
