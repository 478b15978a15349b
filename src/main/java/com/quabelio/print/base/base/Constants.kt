package com.quabelio.print.base.base

// Print brightness levels; each value is its row in the brightness dialog.
const val BRIGHTNESS_0 = 0
const val BRIGHTNESS_1 = 1
const val BRIGHTNESS_2 = 2
const val BRIGHTNESS_3 = 3
const val BRIGHTNESS_4 = 4
const val BRIGHTNESS_5 = 5

// Width and height in pixels of a rendered print page.
const val xMaxi = 800
const val yMaxi = 1200

// How many times in a row a network print request that failed is sent again, a second apart.
const val SEND_RETRIES = 3
