/*
 * Lets the user choose the system, light or dark theme and marks the current choice with a check
 * indicator. initView reads LoginRepository.theme once at creation and shows exactly one of the
 * three check views. Each option's click handler updates the checks, stores the new value in
 * LoginRepository.theme, applies it with ThemeUtils.applyTheme and then refreshes the status bar.
 * A stored value other than the three known ones is displayed as the system option.
 */
package com.jalberio.im.component.setting

import android.os.Bundle
import logging.Logger
import app.binding.ThemeSettingBinding
import com.jalberio.im.component.utils.WindowInsetsUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import unnamed.LoginRepository

class ThemeSettingActivity : BaseActivity() {
  /**
   * Inflated on first access, which happens in onCreate's setContentView, so every later access
   * gets the same views.
   */
  val binding: ThemeSettingBinding by lazy { ThemeSettingBinding.inflate(layoutInflater) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    initView()
    bindClickListeners()
  }

  private fun initView() {
    Logger.d("skin current theme[${LoginRepository.theme}]")
    // The else branch makes any unrecognised or empty stored theme appear as the system option.
    when (LoginRepository.theme) {
      "system" -> {
        binding.systemChecked.setVisibleIf(true)
        binding.lightChecked.setVisibleIf(false)
        binding.darkChecked.setVisibleIf(false)
      }

      "light" -> {
        binding.systemChecked.setVisibleIf(false)
        binding.lightChecked.setVisibleIf(true)
        binding.darkChecked.setVisibleIf(false)
      }

      "dark" -> {
        binding.systemChecked.setVisibleIf(false)
        binding.lightChecked.setVisibleIf(false)
        binding.darkChecked.setVisibleIf(true)
      }

      else -> {
        binding.systemChecked.setVisibleIf(true)
        binding.lightChecked.setVisibleIf(false)
        binding.darkChecked.setVisibleIf(false)
      }
    }

    WindowInsetsUtils.setupWindowInsets(binding.statusHolder, true, false)
  }

  private fun bindClickListeners() {
    binding.back.setOnClickListener { onBackPressed() }
    // The three option handlers follow the same order: update the checks, store the theme, apply
    // it, then refresh the status bar.
    binding.systemContainer.setThrottledClick { onSystemThemeSelected() }
    binding.lightContainer.setThrottledClick { onLightThemeSelected() }
    binding.darkContainer.setThrottledClick { onDarkThemeSelected() }
  }

  private fun onSystemThemeSelected() {
    binding.systemChecked.setVisibleIf(true)
    binding.lightChecked.setVisibleIf(false)
    binding.darkChecked.setVisibleIf(false)
    // The value is stored before applyTheme, which reads it back from LoginRepository.theme, so
    // swapping these steps would apply the previous theme.
    LoginRepository.theme = "system"
    ThemeUtils.applyTheme(LoginRepository.theme)
    setStatusBar()
    Logger.d("skin current theme[${LoginRepository.theme}]")
  }

  private fun onLightThemeSelected() {
    binding.systemChecked.setVisibleIf(false)
    binding.lightChecked.setVisibleIf(true)
    binding.darkChecked.setVisibleIf(false)
    LoginRepository.theme = "light"
    ThemeUtils.applyTheme(LoginRepository.theme)
    setStatusBar()
  }

  private fun onDarkThemeSelected() {
    binding.systemChecked.setVisibleIf(false)
    binding.lightChecked.setVisibleIf(false)
    binding.darkChecked.setVisibleIf(true)
    LoginRepository.theme = "dark"
    ThemeUtils.applyTheme(LoginRepository.theme)
    setStatusBar()
    Logger.d("skin current theme[${LoginRepository.theme}]")
  }

}
