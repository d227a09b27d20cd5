/*
 * Fills DeviceShareActivity's sn field from the launching intent's "sn" extra, using an empty
 * string when the extra is absent. It also fetches ARouter's serialization service during
 * injection.
 */
package com.melrirex.scenes.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DeviceShareActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as DeviceShareActivity
        substitute.sn = substitute.intent.getStringExtra("sn") ?: ""
    }
}
