package app.reader.model

/** An entry of the book's table of contents: the engine's TOC item (title, chapter, depth). */
typealias NavPoint = app.reader.PageInfo2
