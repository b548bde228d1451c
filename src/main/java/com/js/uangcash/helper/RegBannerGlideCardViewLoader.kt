package com.js.uangcash.helper

/** The login screen's step pictures (resource ids). */
class RegBannerGlideCardViewLoader : BannerGlideImageLoader()
