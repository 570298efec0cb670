package com.obnomex.epub.ui.toc.index

import android.view.View
import app.reader.model.NavPoint

/** A tap on a table-of-contents entry: the reader is asked to go there (IndexViewModel.publishNavPoint). */
class IndexClickListener(private val adapter: IndexAdapter, private val navPoint: NavPoint) : View.OnClickListener {
    override fun onClick(view: View?) {
        IndexAdapter.getViewModel(adapter).publishNavPoint(navPoint)
    }
}
