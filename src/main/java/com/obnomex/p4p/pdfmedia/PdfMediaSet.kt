package com.obnomex.p4p.pdfmedia

/** The article view's name for the media of an issue: the same data as [PdfMedia]. */
typealias PdfMediaSet = PdfMedia
