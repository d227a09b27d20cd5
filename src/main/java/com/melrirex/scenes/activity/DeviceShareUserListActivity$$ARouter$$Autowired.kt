/*
 * Copies the serialized "data" extra of the launching intent into a DeviceShareUserListActivity's
 * dataBean field when ARouter injects that activity.
 */
package com.melrirex.scenes.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse

/**
 * Fills the activity's fields from the launching intent extras.
 */
class `DeviceShareUserListActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(`object`: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws if any other object is passed in.
    val target = `object` as DeviceShareUserListActivity
    // The nullable cast means a missing extra leaves dataBean null instead of throwing.
    target.dataBean = target.intent.getSerializableExtra("data") as GetDeviceShareManagerResponse?
  }
}
