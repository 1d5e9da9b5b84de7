package com.jalberio.im.component.commonui.wheel

/**
 * Implemented by items shown in a wheel picker, which displays wheelText.
 */
interface IWheelEntity {

    /**
     * Returns item's text put into wheel view.
     */
    val wheelText: String

}
