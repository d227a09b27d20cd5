package com.melrirex.shop

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the class name of the target activity
class `ShopWebViewActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as ShopWebViewActivity
    // Overwrites the empty default with the "url" extra, which is null when the intent lacks that
    // extra.
    substitute.url = substitute.intent.getStringExtra("url")
  }
}
