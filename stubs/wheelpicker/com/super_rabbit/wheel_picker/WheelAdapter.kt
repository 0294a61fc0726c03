// Stand-in for WheelPicker's WheelAdapter (com.super_rabbit.wheel_picker), which is not served here.
package com.super_rabbit.wheel_picker

/** Gives the text of each position of a [WheelPicker] between [getMinIndex] and [getMaxIndex]. */
interface WheelAdapter {
    fun getValue(position: Int): String
    fun getPosition(vale: String): Int
    /** The widest text, used to measure the picker. */
    fun getTextWithMaximumLength(): String
    fun getMaxIndex(): Int
    fun getMinIndex(): Int
}

interface OnValueChangeListener {
    fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String)
}
