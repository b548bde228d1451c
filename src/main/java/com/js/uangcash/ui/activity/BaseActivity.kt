package com.js.uangcash.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** Base of the SDK's own screens. */
open class BaseActivity : AppCompatActivity()
