/*
 * Holds the four child views of one inflated list_layout row, so that CompleteListAdapter can
 * refill a recycled row without looking the views up again.
 */
package sytanix.kannada.old.songs;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class CompleteListViewHolder {

    public NetworkImageView imgList;
    public TextView mlistTitle,mlistCnt,plistPO;

    //Constructor
    public CompleteListViewHolder(View v) {
        mlistTitle  = (TextView) v.findViewById(R.id.listTitle);
        mlistCnt  = (TextView) v.findViewById(R.id.listCnt);
        // Main2Activity forwards listPO's text as the "movie" extra.
        plistPO  = (TextView) v.findViewById(R.id.listPO);
        imgList = (NetworkImageView) v.findViewById(R.id.imageView1);

    }
}
