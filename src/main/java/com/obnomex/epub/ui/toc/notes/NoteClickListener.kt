package com.obnomex.epub.ui.toc.notes

import android.view.View
import app.reader.PageInfo

/** A tap on a highlight or note: it becomes the selected one and the reader goes to its page. */
class NoteClickListener(private val adapter: NotesAdapter, private val highlight: PageInfo) : View.OnClickListener {
    override fun onClick(view: View?) {
        NotesAdapter.getViewModel(adapter).run {
            selectHighlight(highlight)
            postHighlightEvent(highlight)
        }
    }
}
