/*
 * A selectable boss: display name, starting life, two drawable images, and defense defaulting to
 * zero.
 */
package com.example.jddapp.ui.viewmodels

import androidx.annotation.DrawableRes

data class BossUiDefinition(
    val id: String,
    val name: String,
    val defaultLife: Int,
    @DrawableRes val imageResId: Int,
    @DrawableRes val backgroundResId: Int,
    val defaultDefense: Int = 0
)
