package com.qb.camera.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A horizontal row for adapters whose items repeat without end (VIPBannerAdapter). */
class LooperLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false)
