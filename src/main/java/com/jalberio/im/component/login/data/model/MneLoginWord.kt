/*
 * Holds a word string with mutable valid and focused flags.
 */
package com.jalberio.im.component.login.data.model

data class MneLoginWord(var word:String,
                        var valid:Boolean,
                        var focused:Boolean)
