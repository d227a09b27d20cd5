/*
 * Binds a list of image address strings to rows built from the item_splash layout, loading each
 * string into the row's itemIv image view through the GlideEngine helper.
 */
package com.melrirex.superihoco.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrirex.base.utils.GlideEngine;
import com.melrirex.superihoco.R;

public class GraphAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GraphAdapter() {
        super(R.layout.item_splash);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        GlideEngine.Companion.createGlideEngine().loadImage(getContext(), item, holder.getView(R.id.itemIv));
    }
}
