/*
 * Registers an app-level Glide module for Glide's annotation processor.
 */
package com.torrirel.simpleplay.app

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
