/*
 * Holds one video entry: its cover and its video URL, both mutable.
 */
package com.torrirel.simpleplay.bean

class VideoListBean(var cover: String, var videoUrl: String)
