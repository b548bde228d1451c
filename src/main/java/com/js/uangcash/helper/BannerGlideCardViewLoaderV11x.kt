package com.js.uangcash.helper

/** The home header's banner pages. */
class BannerGlideCardViewLoaderV11x : BannerGlideImageLoader()
