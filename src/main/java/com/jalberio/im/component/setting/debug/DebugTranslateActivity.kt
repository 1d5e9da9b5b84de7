package com.jalberio.im.component.setting.debug

import android.os.Bundle

import app.binding.DebugTranslateBinding

import app.res2.StringResourceIds

import com.jalberio.im.component.translate.fragment.TranslateFragment
import com.jalberio.im.core.BaseActivity

/**
 * Test screen that hosts the translate page on a sample text.
 */
class DebugTranslateActivity : BaseActivity() {
    val binding by lazy { DebugTranslateBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Added once; a recreated activity keeps the fragment the system restores.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(binding.content.id, TranslateFragment(getString(StringResourceIds.WELCOME1)))
                .commitAllowingStateLoss()
        }
    }
}
