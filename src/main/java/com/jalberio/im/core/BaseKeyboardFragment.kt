/*
 * Empty abstract base for keyboard-aware fragments that adds nothing to Fragment.
 */
package com.jalberio.im.core

import androidx.fragment.app.Fragment

abstract class BaseKeyboardFragment : Fragment()
