/*
 * Holds one info list item. Its last four properties are mutable, and contentType may be null.
 */
package com.melrirex.superihoco.info.bean

data class InfoListDetailBean(
    val id: Int,
    val platId: Int,
    val title: String,
    val imgUrl: String,
    val orderNum: Int,
    val publishStatus: Int,
    val content: String,
    val createTime: Long,
    val updateTime: Long,
    val deployTime: Long,

    var hasContent: Int,
    var videoUrl: String,
    var linkUrl: String,
    var contentType: Int?
) {
    /**
     * Written by hand, this replaces the generated toString, so a new constructor property shows
     * up here only if it is added to this string.
     */
    override fun toString(): String {
        return "InfoListDetailBean(id=$id, platId=$platId, title='$title', imgUrl='$imgUrl', " +
                "orderNum=$orderNum, publishStatus=$publishStatus, content='$content', " +
                "createTime=$createTime, updateTime=$updateTime, deployTime=$deployTime, " +
                "hasContent=$hasContent, videoUrl='$videoUrl', linkUrl='$linkUrl')"
    }
}
