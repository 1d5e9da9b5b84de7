package com.jalberio.im.component.utils

// File kinds told by a file name's extension (case ignored), for picking a file's icon.

private fun String?.fileExtension(): String = this?.substringAfterLast('.', "")?.lowercase() ?: ""

fun String?.isFileWordDoc(): Boolean = fileExtension() == "doc"

fun String?.isFileWordDocx(): Boolean = fileExtension() == "docx"

fun String?.isFilePdf(): Boolean = fileExtension() == "pdf"

fun String?.isFilePpt(): Boolean = fileExtension() == "ppt"

fun String?.isFilePptx(): Boolean = fileExtension() == "pptx"

fun String?.isFileTxt(): Boolean = fileExtension() == "txt"

fun String?.isFileExcl(): Boolean = fileExtension() == "xls"

fun String?.isFileExclx(): Boolean = fileExtension() == "xlsx"

fun String?.isFileVideo(): Boolean = FeedFileTypeUtils.isVideo(this)
