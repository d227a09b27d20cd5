/*
 * Copies the serialized "data" extra of the launching intent into a DeviceUpdateDescActivity's
 * mGetDeviceUpdateponse field when ARouter injects that activity.
 */
package com.melrirex.scenes.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.scenes.bean.GetDeviceUpdateponse

/**
 * Fills the activity's fields from the launching intent extras.
 */
class `DeviceUpdateDescActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(`object`: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val target = `object` as DeviceUpdateDescActivity
    // The cast is non-nullable, so a missing extra throws here and does not keep the field's
    // default value.
    target.mGetDeviceUpdateponse = target.intent.getSerializableExtra("data") as GetDeviceUpdateponse
  }
}
