package model

/**
 * One account of this device in the login list: its native user index and its name.
 */
class LoginUser(val index: Int) {
    var name: String = ""
}
