/*
 * Holds event names as compile-time string constants so senders and subscribers use one spelling.
 * The RN_VIEW entries cover reload, state and loading events.
 */
package com.dravozo.aike.constant

object EventBusConstant {

    const val NAVIGATE_LOGOUT = "navigate-logout"

    const val WEB_SHOW_OPERATE = "showBabyOperate"

    const val RN_VIEW_RELOAD="RN_VIEW_RELOAD"

    const val RN_VIEW_STATE_DISS = "RN_VIEW_STATE_DISS";

    const val RN_VIEW_STATE_SHOW = "RN_VIEW_STATE_SHOW";

    const val RN_VIEW_LOADING_DISS = "RN_VIEW_LOADING_DISS";

    const val RN_VIEW_LOADING_SHOW = "RN_VIEW_LOADING_SHOW";

    const val RN_VIEW_LOADING_FAIL = "RN_VIEW_LOADING_FAIL";

    const val UPDATE_CONSULT_COUNT = "update_consult_count";
}
