/*
 * Feeds a ListView from parallel string lists supplied by the hosting activity. For each position,
 * getView reuses or inflates a list_layout row and caches its CompleteListViewHolder in the view
 * tag. It then fills the title and second text line, cuts the video id out of the link string, and
 * loads that video's YouTube thumbnail through the Volley image loader from CustomVolleyRequest.
 */
package sytanix.kannada.old.songs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * Binds three parallel lists by position: mList titles, cList link strings and pList movies
 * (title2); list1 is unused. All must have the same length, since getCount uses only mList.
 */
public class CompleteListAdapter extends BaseAdapter {

    private Activity mContext;
    private Context ctx;
    private LayoutInflater mLayoutInflater = null;
    private List<String> mList, cList, pList;
    private ImageLoader imageLoader;
    private NetworkImageView imageView;
    private ImageLoader imgLoader;
    //Constructor
    public CompleteListAdapter(Activity context, List<String> list, List<String> clist, List<String> list1, List<String> plist) {

        this.mContext = context;
        this.mList = list;
        this.cList = clist;
        this.pList = plist;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CompleteListViewHolder holder = null;
        // A recycled row already carries its holder in its tag, so only a freshly inflated row
        // pays for the findViewById calls in the holder constructor.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_layout, null);
            holder = new CompleteListViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CompleteListViewHolder) view.getTag();
        }
        holder.mlistTitle.setText(mList.get(position));
        holder.plistPO.setText(pList.get(position));
        // the video id is the part before the first ":~~:" separator
        String cl = cList.get(position).trim();
        // With no separator present, split returns the whole trimmed string as the single element,
        // so link_data[0] is then the full link.
        String[] link_data = cl.split(":~~:");
        String imageUrl = "https://img.youtube.com/vi/" + link_data[0] + "/default.jpg";
        // listCnt shows this id, and Main2Activity reads it back from the tapped row to pass on as
        // the y_url extra.
        holder.mlistCnt.setText(link_data[0]);
        imageLoader = CustomVolleyRequest.getInstance(parent.getContext()).getImageLoader();
        // The listener shows the notice drawable while the request runs and the system alert icon
        // if it fails.
        imageLoader.get(imageUrl, ImageLoader.getImageListener(holder.imgList,
                R.drawable.notice, android.R.drawable.ic_dialog_alert));

        holder.imgList.setImageUrl(imageUrl, imageLoader);
        return view;
    }

}
