/*
 * Copies the launching intent's "url" string extra into a WebViewActivity's url field when ARouter
 * injects it; target must be a WebViewActivity and the extra must be present, otherwise inject
 * throws.
 */
package com.melrirex.supper.basecommon.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

public class `WebViewActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService =
        ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as WebViewActivity
    substitute.url = substitute.intent.getStringExtra("url")!!
  }
}
