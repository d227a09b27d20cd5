package com.melrirex.base.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.R
import com.melrirex.base.utils.GlideEngine

/**
 * Image slots for a picker: an empty path is the "add" slot, a filled one shows its image and a
 * delete mark. A tap on a slot asks the listener to fill it; delete empties the list by one and
 * keeps one "add" slot while below MaxNumber.
 */
class GridImageAdapter(layoutResId: Int, data: ArrayList<GridImageBean>) :
    BaseQuickAdapter<GridImageAdapter.GridImageBean, BaseViewHolder>(layoutResId, data) {

    constructor() : this(R.layout.gv_filter_image, ArrayList())

    var MaxNumber = 1
    private var mGridImageAdapterListener: GridImageAdapterListener? = null

    class GridImageBean(var path: String?, var isLocalFile: Boolean)

    interface GridImageAdapterListener {
        fun onclickItem(position: Int)
        fun removeItem(position: Int)
    }

    init {
        addChildClickViewIds(R.id.iv_delete)
        setOnItemClickListener { _, _, position -> mGridImageAdapterListener?.onclickItem(position) }
        setOnItemChildClickListener { _, _, position ->
            removeAt(position)
            if (data.none { it.path.isNullOrEmpty() } && data.size < MaxNumber) addData(GridImageBean("", false))
            mGridImageAdapterListener?.removeItem(position)
        }
    }

    fun setmGridImageAdapterListener(listener: GridImageAdapterListener) {
        mGridImageAdapterListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: GridImageBean) {
        val image = holder.getView<ImageView>(R.id.iv_image)
        val path = item.path
        if (path.isNullOrEmpty()) {
            image.setImageResource(R.drawable.icon_add_image)
            holder.setGone(R.id.iv_delete, true)
        } else {
            GlideEngine.createGlideEngine().loadImage(context, path, image)
            holder.setGone(R.id.iv_delete, false)
        }
    }
}
