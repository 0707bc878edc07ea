package sytanix.kannada.old.songs;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Caches the row's child views so a recycled row skips repeated findViewById calls.
 */
class CompleteListViewHolder {

    public NetworkImageView imgList;
    public TextView mlistTitle,mlistCnt,plistCnt;

    //Constructor
    public CompleteListViewHolder(View v) {
        mlistTitle  = (TextView) v.findViewById(R.id.listTitle);
        mlistCnt  = (TextView) v.findViewById(R.id.listCnt);
        // plistCnt is bound to listPO, whose text Main2Activity forwards as the "movie" extra.
        plistCnt  = (TextView) v.findViewById(R.id.listPO);
        imgList = (NetworkImageView) v.findViewById(R.id.imageView1);

    }
}
