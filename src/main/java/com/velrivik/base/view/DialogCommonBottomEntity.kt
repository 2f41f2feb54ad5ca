/*
 * Mutable settings holder that CommonBottomDialog reads once while it is being built. Color and
 * size fields default to -1, which means the layout's own value is kept. cancelable and
 * canceledOnTouchOutside default to true.
 */
package com.velrivik.base.view

import android.content.DialogInterface
import android.view.View

class DialogCommonBottomEntity {
    var title:String?=null
    var contentText1:String?=null
    var contentText2:String?=null
    var contentClick1: View.OnClickListener?=null
    var contentClick2: View.OnClickListener?=null
    var cancel:String?=null
    var cancelClick: View.OnClickListener?=null
    var any:Any?=null
    var cancelable:Boolean=true
    var canceledOnTouchOutside:Boolean=true
    var dismissListener: DialogInterface.OnDismissListener?=null

    var titleColor=-1
    var titleSize=-1

    var contentColor1=-1
    var contentSize1=-1

    var contentColor2=-1
    var contentSize2=-1

    var cancelColor=-1
    var cancelSize=-1

    // 供按Java写法调用setter的Kotlin页面
    @JvmName("putTitle") fun setTitle(v: String?) { title = v }
    /**
     * The JVM name is changed because the property's generated setter already has this signature;
     * Java sees putContentText2, while Kotlin calls setContentText2.
     */
    @JvmName("putContentText2") fun setContentText2(v: String?) { contentText2 = v }
    @JvmName("putContentColor2") fun setContentColor2(v: Int) { contentColor2 = v }
    @JvmName("putContentClick2") fun setContentClick2(v: View.OnClickListener?) { contentClick2 = v }
    @JvmName("putCancelClick") fun setCancelClick(v: View.OnClickListener?) { cancelClick = v }
}
