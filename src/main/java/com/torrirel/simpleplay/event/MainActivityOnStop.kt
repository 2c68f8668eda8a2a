package com.torrirel.simpleplay.event

/**
 * Android主页面状态监听
 */
class MainActivityOnStop
