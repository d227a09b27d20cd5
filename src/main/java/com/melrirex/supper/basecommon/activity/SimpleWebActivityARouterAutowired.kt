/*
 * Fills SimpleWebActivity's url and titleStr from the intent extras "url" and "title" when ARouter
 * injects the activity. Missing extras leave the fields null, which the activity's title fallback
 * handles.
 */
package com.melrirex.supper.basecommon.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter resolves this injector by the class name "<activity>$$ARouter$$Autowired"
class `SimpleWebActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any target that is not a SimpleWebActivity makes this cast throw ClassCastException.
        val substitute = target as SimpleWebActivity
        substitute.url = substitute.intent.getStringExtra("url")
        substitute.titleStr = substitute.intent.getStringExtra("title")
    }
}
