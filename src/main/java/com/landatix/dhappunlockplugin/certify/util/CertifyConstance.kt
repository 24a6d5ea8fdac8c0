package com.landatix.dhappunlockplugin.certify.util

/**
 *  验证相关常量：手势设置结果的 key 与各界面返回的 resultCode
 */
object CertifyConstance {

    /** 手势设置成功时结果 Intent 中的手势密码 */
    const val KEY_PASSWORD = "KEY_PASSWORD"

    /** 手势设置界面的返回码（成功、跳过、返回都用它，成功时带 KEY_PASSWORD） */
    const val RESULT_PASSWORD_RESULT_CODE = 1001

    /** 验证成功 */
    const val RESULT_CERTIFY_SUCCESS = 1002

    /** 验证失败（改用账号验证） */
    const val RESULT_CERTIFY_FAIL = 1003
}
